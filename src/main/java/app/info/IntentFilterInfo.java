package app.info;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One intent filter of the binary manifest with the attributes of the component that declares it.
 * Actions and categories keep the manifest's order.
 */
public final class IntentFilterInfo {
    public String packageName;
    public String componentName;
    public String componentType;
    public String permission;
    public boolean exported;
    public String targetActivity;
    public boolean autoVerify;
    public final Set<String> actions = new LinkedHashSet<>();
    public final Set<String> categories = new LinkedHashSet<>();
    public final ArrayList<IntentDataInfo> dataInfos = new ArrayList<>();
}
