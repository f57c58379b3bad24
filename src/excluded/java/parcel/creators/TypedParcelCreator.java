package parcel.creators;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.play_billing.w1_2;

import app.availability.ErrorPayload;
import app.availability.FeatureInfo;

import binder.BinderHolder;

import checks.Preconditions;

import client.ClientSettings;
import client.ConnectRequest;
import client.ConnectionOptions;
import client.QueryRequest;
import client.ResultList;
import client.SortOptions;

import ads.ipc.Filter;

import fragment.AdSource;
import fragment.AppsUpdateLoader;
import fragment.ItemRecord;
import fragment.TagRecord;
import fragment.ToggleHolder;

import java.util.ArrayList;

import ads.binder.CountMessage;
import ads.binder.OptionsMessage;
import ads.binder.ParcelableBundle;
import ads.binder.ParcelablePair;
import ads.binder.ParcelableRecord;
import ads.binder.ParcelableVersionInfo;

import preview.PreviewInfo;

import state.Selection;

import util.Logger;

import view.FlagRecord;

public final class TypedParcelCreator implements Parcelable.Creator {

    // Selects which parcelable type this creator reads and allocates.
    public final int type;

    public TypedParcelCreator(int type) {
        this.type = type;
    }

    // Writes the settings as numbered fields inside one object header.
    public static void writeParams(ClientSettings clientSettings, Parcel parcel, int flags) {
        int start = w1_2.M(parcel, 20293);
        w1_2.T(parcel, 1, 4);
        parcel.writeInt(clientSettings.version);
        w1_2.T(parcel, 2, 4);
        parcel.writeInt(clientSettings.serviceId);
        w1_2.T(parcel, 3, 4);
        parcel.writeInt(clientSettings.clientVersion);
        w1_2.I(parcel, 4, clientSettings.packageName);
        w1_2.G(parcel, 5, clientSettings.binder);
        w1_2.K(parcel, 6, clientSettings.scopes, flags);
        w1_2.F(parcel, 7, clientSettings.extras);
        w1_2.H(parcel, 8, clientSettings.account, flags);
        w1_2.K(parcel, 10, clientSettings.features, flags);
        w1_2.K(parcel, 11, clientSettings.apiFeatures, flags);
        w1_2.T(parcel, 12, 4);
        parcel.writeInt(clientSettings.enabled ? 1 : 0);
        w1_2.T(parcel, 13, 4);
        parcel.writeInt(clientSettings.mode);
        w1_2.T(parcel, 14, 4);
        parcel.writeInt(clientSettings.allowed ? 1 : 0);
        w1_2.I(parcel, 15, clientSettings.tag);
        w1_2.S(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0: {
                return new ParcelUtils(parcel);
            }
            case 1: {
                Preconditions.checkNotNullParameter(parcel, "inParcel");
                Parcelable parcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                Preconditions.checkNotNull(parcelable);
                return new AddressValidator((IntentSender) parcelable, (Intent) parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
            }
            case 2: {
                int end = Logger.validateObjectHeader(parcel);
                PendingIntent pendingIntent = null;
                String message = null;
                int version = 0;
                int code = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    Logger.skipUnknownField(parcel, header);
                                    continue;
                                }
                                message = Logger.createString(parcel, header);
                                continue;
                            }
                            pendingIntent = (PendingIntent) Logger.createParcelable(parcel, header, PendingIntent.CREATOR);
                            continue;
                        }
                        code = Logger.readInt(parcel, header);
                        continue;
                    }
                    version = Logger.readInt(parcel, header);
                }
                Logger.ensureAtEnd(parcel, end);
                return new ErrorPayload(version, code, pendingIntent, message);
            }
            case 3: {
                int end = Logger.validateObjectHeader(parcel);
                String name = null;
                int count = 0;
                long value = -1L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                Logger.skipUnknownField(parcel, header);
                                continue;
                            }
                            value = Logger.readLong(parcel, header);
                            continue;
                        }
                        count = Logger.readInt(parcel, header);
                        continue;
                    }
                    name = Logger.createString(parcel, header);
                }
                Logger.ensureAtEnd(parcel, end);
                return new FeatureInfo(name, count, value);
            }
            case 4: {
                int end = Logger.validateObjectHeader(parcel);
                String uri = null;
                int version = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                        uri = Logger.createString(parcel, header);
                        continue;
                    }
                    version = Logger.readInt(parcel, header);
                }
                Logger.ensureAtEnd(parcel, end);
                return new Scope(uri, version);
            }
            case 5: {
                int end = Logger.validateObjectHeader(parcel);
                String message = null;
                PendingIntent pendingIntent = null;
                ErrorPayload errorPayload = null;
                int code = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    Logger.skipUnknownField(parcel, header);
                                    continue;
                                }
                                errorPayload = (ErrorPayload) Logger.createParcelable(parcel, header, ErrorPayload.CREATOR);
                                continue;
                            }
                            pendingIntent = (PendingIntent) Logger.createParcelable(parcel, header, PendingIntent.CREATOR);
                            continue;
                        }
                        message = Logger.createString(parcel, header);
                        continue;
                    }
                    code = Logger.readInt(parcel, header);
                }
                Logger.ensureAtEnd(parcel, end);
                return new Status(code, message, pendingIntent, errorPayload);
            }
            case 6: {
                Selection bindingItem = new Selection(parcel);
                bindingItem.position = parcel.readInt();
                return bindingItem;
            }
            case 7: {
                return new PreviewInfo(parcel);
            }
            case 8: {
                int end = Logger.validateObjectHeader(parcel);
                ArrayList list = null;
                int version = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            Logger.skipUnknownField(parcel, header);
                        }
                        else {
                            Parcelable.Creator<QueryRequest> creator = QueryRequest.CREATOR;
                            int size = Logger.readSize(parcel, header);
                            int dataPosition = parcel.dataPosition();
                            // An empty list field clears any list read before it.
                            if (size == 0) {
                                list = null;
                                continue;
                            }
                            list = parcel.createTypedArrayList(creator);
                            parcel.setDataPosition(dataPosition + size);
                        }
                    }
                    else {
                        version = Logger.readInt(parcel, header);
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new ResultList(version, list);
            }
            case 9: {
                int end = Logger.validateObjectHeader(parcel);
                String name = null;
                String detail = null;
                int id = 0;
                int result = 0;
                int state = 0;
                long startTime = 0L;
                int type = 0;
                int duration = -1;
                long endTime = 0L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            id = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            result = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 3: {
                            state = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 4: {
                            startTime = Logger.readLong(parcel, header);
                            continue;
                        }
                        case 5: {
                            endTime = Logger.readLong(parcel, header);
                            continue;
                        }
                        case 6: {
                            name = Logger.createString(parcel, header);
                            continue;
                        }
                        case 7: {
                            detail = Logger.createString(parcel, header);
                            continue;
                        }
                        case 8: {
                            type = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 9: {
                            duration = Logger.readInt(parcel, header);
                            continue;
                        }
                        default: {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new QueryRequest(id, result, state, startTime, endTime, name, detail, type, duration);
            }
            case 10: {
                int end = Logger.validateObjectHeader(parcel);
                boolean grouped = false;
                boolean ascending = false;
                int offset = 0;
                int limit = 0;
                int version = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            version = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            ascending = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 3: {
                            grouped = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 4: {
                            limit = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 5: {
                            offset = Logger.readInt(parcel, header);
                            continue;
                        }
                        default: {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new SortOptions(version, ascending, grouped, limit, offset);
            }
            case 11: {
                int end = Logger.validateObjectHeader(parcel);
                Bundle bundle = null;
                ConnectionOptions connectionOptions = null;
                FeatureInfo[] features = null;
                int code = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    Logger.skipUnknownField(parcel, header);
                                    continue;
                                }
                                connectionOptions = (ConnectionOptions) Logger.createParcelable(parcel, header, ConnectionOptions.CREATOR);
                                continue;
                            }
                            code = Logger.readInt(parcel, header);
                            continue;
                        }
                        else {
                            features = (FeatureInfo[]) Logger.createTypedArray(parcel, header, FeatureInfo.CREATOR);
                            continue;
                        }
                    }
                    else {
                        bundle = Logger.createBundle(parcel, header);
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                ConnectRequest connectRequest = new ConnectRequest();
                connectRequest.extras = bundle;
                connectRequest.features = features;
                connectRequest.code = code;
                connectRequest.options = connectionOptions;
                return connectRequest;
            }
            case 12: {
                int end = Logger.validateObjectHeader(parcel);
                int[] ids = null;
                int[] excludedIds = null;
                SortOptions sortOptions = null;
                boolean enabled = false;
                boolean required = false;
                int maxCount = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            sortOptions = (SortOptions) Logger.createParcelable(parcel, header, SortOptions.CREATOR);
                            continue;
                        }
                        case 2: {
                            enabled = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 3: {
                            required = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 4: {
                            int size = Logger.readSize(parcel, header);
                            int dataPosition = parcel.dataPosition();
                            if (size == 0) {
                                ids = null;
                                continue;
                            }
                            ids = parcel.createIntArray();
                            parcel.setDataPosition(dataPosition + size);
                            continue;
                        }
                        case 5: {
                            maxCount = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 6: {
                            int size = Logger.readSize(parcel, header);
                            int dataPosition = parcel.dataPosition();
                            if (size == 0) {
                                excludedIds = null;
                                continue;
                            }
                            excludedIds = parcel.createIntArray();
                            parcel.setDataPosition(dataPosition + size);
                            continue;
                        }
                        default: {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new ConnectionOptions(sortOptions, enabled, required, ids, maxCount, excludedIds);
            }
            case 13: {
                int end = Logger.validateObjectHeader(parcel);
                Bundle extras = new Bundle();
                Scope[] scopes = ClientSettings.DEFAULT_SCOPES;
                FeatureInfo[] features = ClientSettings.DEFAULT_FEATURES;
                FeatureInfo[] apiFeatures = ClientSettings.DEFAULT_FEATURES;
                String packageName = null;
                IBinder binder = null;
                Account account = null;
                String tag = null;
                boolean enabled = false;
                int mode = 0;
                boolean allowed = false;
                int version = 0;
                int serviceId = 0;
                int clientVersion = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            version = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            serviceId = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 3: {
                            clientVersion = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 4: {
                            packageName = Logger.createString(parcel, header);
                            continue;
                        }
                        case 5: {
                            binder = Logger.readIBinder(parcel, header);
                            continue;
                        }
                        case 6: {
                            scopes = (Scope[]) Logger.createTypedArray(parcel, header, Scope.CREATOR);
                            continue;
                        }
                        case 7: {
                            extras = Logger.createBundle(parcel, header);
                            continue;
                        }
                        case 8: {
                            account = (Account) Logger.createParcelable(parcel, header, Account.CREATOR);
                            continue;
                        }
                        case 10: {
                            features = (FeatureInfo[]) Logger.createTypedArray(parcel, header, FeatureInfo.CREATOR);
                            continue;
                        }
                        case 11: {
                            apiFeatures = (FeatureInfo[]) Logger.createTypedArray(parcel, header, FeatureInfo.CREATOR);
                            continue;
                        }
                        case 12: {
                            enabled = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 13: {
                            mode = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 14: {
                            allowed = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 15: {
                            tag = Logger.createString(parcel, header);
                            continue;
                        }
                        default: {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new ClientSettings(version, serviceId, clientVersion, packageName, binder, scopes, extras, account, features, apiFeatures, enabled, mode, allowed, tag);
            }
            case 16: {
                return new ParcelImpl(parcel);
            }
            case 17: {
                FlagRecord flagRecord = new FlagRecord(parcel);
                flagRecord.checked = (parcel.readByte() != 0);
                return flagRecord;
            }
            case 18: {
                return new ItemRecord(parcel);
            }
            case 19: {
                return new TagRecord(parcel);
            }
            case 20: {
                AdSource adSource = new AdSource();
                adSource.name = parcel.readString();
                adSource.index = parcel.readInt();
                return adSource;
            }
            case 21: {
                final ToggleHolder toggleHolder = new ToggleHolder();
                toggleHolder.current = null;
                toggleHolder.labels = new ArrayList<>();
                toggleHolder.tags = new ArrayList<>();
                toggleHolder.names = parcel.createStringArrayList();
                toggleHolder.keys = parcel.createStringArrayList();
                toggleHolder.items = parcel.createTypedArray(ItemRecord.CREATOR);
                toggleHolder.index = parcel.readInt();
                toggleHolder.current = parcel.readString();
                toggleHolder.labels = parcel.createStringArrayList();
                toggleHolder.tags = parcel.createTypedArrayList(TagRecord.CREATOR);
                toggleHolder.sources = parcel.createTypedArrayList(AdSource.CREATOR);
                return toggleHolder;
            }
            case 22: {
                return new AppsUpdateLoader(parcel);
            }
            case 23: {
                int end = Logger.validateObjectHeader(parcel);
                boolean enabled = false;
                boolean visible = false;
                boolean required = false;
                boolean strict = false;
                Filter filter = null;
                int version = 0;
                int mode = 0;
                int count = 0;
                int minValue = 0;
                int maxValue = 0;
                int priority = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            version = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            enabled = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 3: {
                            mode = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 4: {
                            visible = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 5: {
                            count = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 6: {
                            filter = (Filter) Logger.createParcelable(parcel, header, Filter.CREATOR);
                            continue;
                        }
                        case 7: {
                            required = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 8: {
                            minValue = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 9: {
                            maxValue = Logger.readInt(parcel, header);
                            continue;
                        }
                        case 10: {
                            strict = Logger.readBoolean(parcel, header);
                            continue;
                        }
                        case 11: {
                            priority = Logger.readInt(parcel, header);
                            continue;
                        }
                        default: {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new OptionsMessage(version, enabled, mode, visible, count, filter, required, minValue, maxValue, strict, priority);
            }
            case 24: {
                int end = Logger.validateObjectHeader(parcel);
                String name = null;
                String value = null;
                int count = 0;
                boolean enabled = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    Logger.skipUnknownField(parcel, header);
                                    continue;
                                }
                                value = Logger.createString(parcel, header);
                                continue;
                            }
                            count = Logger.readInt(parcel, header);
                            continue;
                        }
                        enabled = Logger.readBoolean(parcel, header);
                        continue;
                    }
                    name = Logger.createString(parcel, header);
                }
                Logger.ensureAtEnd(parcel, end);
                return new ParcelableRecord(name, enabled, count, value);
            }
            case 25: {
                int end = Logger.validateObjectHeader(parcel);
                String key = null;
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            Logger.skipUnknownField(parcel, header);
                        }
                        else {
                            bundle = Logger.createBundle(parcel, header);
                        }
                    }
                    else {
                        key = Logger.createString(parcel, header);
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new ParcelableBundle(key, bundle);
            }
            case 26: {
                int end = Logger.validateObjectHeader(parcel);
                String name = null;
                int code = 0;
                int flags = 0;
                int version = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u03e8') {
                                    Logger.skipUnknownField(parcel, header);
                                    continue;
                                }
                                version = Logger.readInt(parcel, header);
                                continue;
                            }
                            flags = Logger.readInt(parcel, header);
                            continue;
                        }
                        else {
                            name = Logger.createString(parcel, header);
                            continue;
                        }
                    }
                    else {
                        code = Logger.readInt(parcel, header);
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new ParcelableVersionInfo(version, code, name, flags);
            }
            case 27: {
                int end = Logger.validateObjectHeader(parcel);
                String text = null;
                int count = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0002') {
                        if (fieldId != '\u0003') {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                        count = Logger.readInt(parcel, header);
                        continue;
                    }
                    else {
                        text = Logger.createString(parcel, header);
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new CountMessage(text, count);
            }
            case 28: {
                int end = Logger.validateObjectHeader(parcel);
                String second = null;
                String first = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                        second = Logger.createString(parcel, header);
                    }
                    else {
                        first = Logger.createString(parcel, header);
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new ParcelablePair(first, second);
            }
            default: {
                int end = Logger.validateObjectHeader(parcel);
                boolean enabled = false;
                IBinder binder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            Logger.skipUnknownField(parcel, header);
                            continue;
                        }
                        else {
                            binder = Logger.readIBinder(parcel, header);
                            continue;
                        }
                    }
                    else {
                        enabled = Logger.readBoolean(parcel, header);
                    }
                }
                Logger.ensureAtEnd(parcel, end);
                return new BinderHolder(enabled, binder);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.type) {
            default: {
                return new BinderHolder[size];
            }
            case 0: {
                return new ParcelUtils[size];
            }
            case 1: {
                return new AddressValidator[size];
            }
            case 2: {
                return new ErrorPayload[size];
            }
            case 3: {
                return new FeatureInfo[size];
            }
            case 4: {
                return new Scope[size];
            }
            case 5: {
                return new Status[size];
            }
            case 6: {
                return new Selection[size];
            }
            case 7: {
                return new PreviewInfo[size];
            }
            case 8: {
                return new ResultList[size];
            }
            case 9: {
                return new QueryRequest[size];
            }
            case 10: {
                return new SortOptions[size];
            }
            case 11: {
                return new ConnectRequest[size];
            }
            case 12: {
                return new ConnectionOptions[size];
            }
            case 13: {
                return new ClientSettings[size];
            }
            case 16: {
                return new ParcelImpl[size];
            }
            case 17: {
                return new FlagRecord[size];
            }
            case 18: {
                return new ItemRecord[size];
            }
            case 19: {
                return new TagRecord[size];
            }
            case 20: {
                return new AdSource[size];
            }
            case 21: {
                return new ToggleHolder[size];
            }
            case 22: {
                return new AppsUpdateLoader[size];
            }
            case 23: {
                return new OptionsMessage[size];
            }
            case 24: {
                return new ParcelableRecord[size];
            }
            case 25: {
                return new ParcelableBundle[size];
            }
            case 26: {
                return new ParcelableVersionInfo[size];
            }
            case 27: {
                return new CountMessage[size];
            }
            case 28: {
                return new ParcelablePair[size];
            }
        }
    }
}
