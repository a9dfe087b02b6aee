/*
 * A subclass provides the package list, the peer key, the payload format and the sync type.
 * syncPackages sends one broadcast per sibling package with that type and payload. The static
 * Receiver checks the type against ToolManager's and InstallRecordManager's sync types and hands
 * the payload to the matching restore call.
 */
package com.ixvonix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Shares one kind of state with the sibling packages in the subclass's package list: syncPackages
 * broadcasts the payload to each of them, and their Receiver hands it to the subclass of the same
 * sync type.
 */
public abstract class PackageSyncer {
    /**
     * Senders and receivers must use the same action and extra names; the sync type decides which
     * restore runs.
     */
    public static final String ACTION_SYNC = "com.ixvonix.lib.action.SYNC_PACKAGES";
    public static final String EXTRA_SYNC_TYPE = "sync_type";
    public static final String EXTRA_PAYLOAD = "payload";

    protected abstract boolean isEnabled();

    protected abstract JsonStringList loadPackageList(@NonNull Context context);

    protected abstract void savePackageList(@NonNull Context context, @NonNull JsonStringList list);

    @Nullable
    protected abstract String getPeerKey(@NonNull Context context);

    @NonNull
    public abstract String buildPayload(@NonNull Context context, @Nullable String peerKey, @Nullable String records);

    protected abstract int getSyncType();

    /**
     * Reads the list before checking isEnabled, then sends nothing if syncing is off or the list
     * or its values are null.
     */
    public void syncPackages(@NonNull Context context) {
        JsonStringList list = loadPackageList(context);
        if (!isEnabled() || list == null || list.values == null) {
            return;
        }
        // The payload is built once, from the whole list as JSON, and the same payload goes to
        // every package.
        String payload = buildPayload(context, getPeerKey(context), list.toJson());
        for (String pkg : list.values) {
            // Skips empty entries and this app's own package, so it never broadcasts to itself.
            if (TextUtils.isEmpty(pkg) || pkg.equals(context.getPackageName())) {
                continue;
            }
            Intent intent = new Intent(ACTION_SYNC);
            // setPackage limits delivery to that one package's receivers.
            intent.setPackage(pkg);
            intent.putExtra(EXTRA_SYNC_TYPE, getSyncType());
            intent.putExtra(EXTRA_PAYLOAD, payload);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The receiving side of syncPackages in a sibling package.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String payload = intent.getStringExtra(EXTRA_PAYLOAD);
            // A missing type reads as 0. A type that matches neither manager is ignored. If both
            // managers reported the same type, only ToolManager would receive it.
            int type = intent.getIntExtra(EXTRA_SYNC_TYPE, 0);
            if (type == ToolManager.getInstance().getSyncType()) {
                ToolManager.restoreState(payload);
            } else if (type == InstallRecordManager.getInstance().getSyncType()) {
                InstallRecordManager.getInstance().restoreRecord(payload);
            }
        }
    }
}
