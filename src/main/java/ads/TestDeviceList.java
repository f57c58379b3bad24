package ads;

import java.util.ArrayList;

public final class TestDeviceList extends ArrayList<String> {
}
