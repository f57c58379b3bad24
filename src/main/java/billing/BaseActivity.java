package billing;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

import app.data.SettingsRepository;

/**
 * The base of every screen: the self references and the settings store the screens and their
 * listeners read, the back hook they override, and the products their billing connection loads.
 */
public class BaseActivity extends Activity {
    public BaseActivity appContext;
    public BaseActivity context;
    public BaseActivity baseActivity;
    public SettingsRepository settings;
    public SettingsRepository appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = context = baseActivity = this;
        settings = appSettings = new SettingsRepository(this);
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /** The back hook: a screen overrides it to close its search first. */
    public void onBackAction() {
        super.onBackPressed();
    }

    /** Called with the products the screen's billing connection loaded. */
    public void onProductsLoaded(List productDetailsList) {
    }
}
