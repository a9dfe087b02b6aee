/*
 * Keeps install records on top of PackageSyncer. The saved list, the current package and the extra
 * records all live in InstallRecordStore, and this class supplies the hooks PackageSyncer calls to
 * load, save, key and encode them. A payload is the current package and an extra JSON string
 * joined by "|". restoreRecord splits such a string back apart to refill the store, and
 * removeRecord drops one package from both the current slot and the saved list.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralerix.plugin.manager.App;

/**
 * Singleton that syncs install records through PackageSyncer and is enabled by
 * FeatureFlags.THEME_STORE_ENABLED.
 */
public class InstallRecordManager extends PackageSyncer {

    private static InstallRecordManager instance = null;

    private InstallRecordManager() {
    }

    @NonNull
    public static synchronized InstallRecordManager getInstance() {
        if (instance == null) {
            instance = new InstallRecordManager();
        }

        return instance;
    }

    public boolean isPackageInstalled(@NonNull Context context) {
        // True only when a record exists for this app's own package name, not for any other
        // package.
        return InstallRecordStore.hasRecord(context, context.getPackageName());
    }

    public boolean hasInstallRecord(@NonNull Context context) {
        return InstallRecordStore.hasAnyRecord(context);
    }

    @Override
    protected boolean isEnabled() {
        return FeatureFlags.THEME_STORE_ENABLED;
    }

    @Override
    protected JsonStringList loadPackageList(@NonNull Context context) {
        return InstallRecordStore.loadList(context);
    }

    @Override
    protected void savePackageList(@NonNull Context context, @NonNull JsonStringList list) {
        InstallRecordStore.saveList(context, list);
    }

    @Override
    @Nullable
    protected String getPeerKey(@NonNull Context context) {
        return InstallRecordStore.loadCurrentPkg(context);
    }

    @Override
    @NonNull
    public String buildPayload(@NonNull Context context, @Nullable String currentPkg, @Nullable String extraJson) {
        // Java string concatenation writes a null argument as "null", so (null, "{}") produces
        // "null|{}".
        return currentPkg + "|" + extraJson;
    }

    @Override
    protected int getSyncType() {
        // Sync type code handed to PackageSyncer for this manager.
        return 102;
    }

    public void setCurrentPkg(@NonNull Context context, @Nullable String pkg) {
        InstallRecordStore.saveCurrentPkg(context, pkg);
    }

    public void removeRecord(@Nullable String removePkg) {
        Context context = App.getAppContext();

        // clear current record
        String recordedPkg = InstallRecordStore.loadCurrentPkg(context);
        // TextUtils.equals treats two nulls as equal, so removeRecord(null) with no current
        // package still calls setCurrentPkg with null.
        if (TextUtils.equals(recordedPkg, removePkg)) {
            setCurrentPkg(context, null);
        }

        // clear saved list record
        JsonStringList jsonStringList = InstallRecordStore.loadList(context);
        // Checks every level because the stored list or its values may be absent. The list is
        // written back only when the package was found and removed.
        if (jsonStringList != null && jsonStringList.values != null && jsonStringList.values.contains(removePkg)) {
            jsonStringList.values.remove(removePkg);
            InstallRecordStore.saveList(context, jsonStringList);
        }
    }

    public void restoreRecord(@Nullable String packageExtra) {
        if (!FeatureFlags.THEME_STORE_ENABLED || TextUtils.isEmpty(packageExtra)) {
            return;
        }

        // Splits at the first "|". For example, "a.b|{x}" gives current "a.b" and extra "{x}", and
        // any later "|" stays inside extra. A string with no "|" is ignored, and nothing is
        // stored.
        int divider = packageExtra.indexOf("|");
        if (divider < 0) {
            return;
        }

        String current = packageExtra.substring(0, divider);
        String extra = packageExtra.substring(divider + 1);
        setCurrentPkg(App.getAppContext(), current);
        InstallRecordStore.saveRecord(App.getAppContext(), extra);
    }

}
