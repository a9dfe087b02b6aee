/*
 * Keeps the most recently loaded ResultData<ResourceList> on a singleton and serves its resource,
 * banner and guess lists. requestData either announces the data already held or starts a
 * LoadDataTask on the thread pool. That task reads a JSON file through FileUtils, parses it with
 * the shared Gson, and hands the result to the main thread through publishProgress. There,
 * applyResult stores the group id and the data. Both paths end the same way: a
 * recommendDataReadyAction broadcast followed by ReportManager.dispatchItems.
 */
package com.ixvonix.lib;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.request.model.ResourceList;
import com.bralerix.plugin.request.model.ResultData;

import java.util.List;

public class ResourceDataManager {

    public static final int SOURCE_TYPE = 4;

    private Gson gson;
    /**
     * Set from the loaded data's groupid each time applyResult accepts a result.
     */
    public String groupId;

    private static ResourceDataManager instance;
    private ResultData<ResourceList> resultData;
    public static String recommendDataReadyAction = "RecommendDataReady";
    public static String adLoadSuccessAction = "com.bralerix.plugin.ad_load_success";
    public static String defaultThemeFile = "theme_default_apk.json";
    public static String defaultEmojiFile = "emoji_default.json";
    public static String dataCenterKey = "DataCenter";
    public static synchronized ResourceDataManager getInstance() {
        if (instance == null) {
            instance = new ResourceDataManager();
        }
        return instance;
    }

    private ResourceDataManager() {
        if (gson == null) {
            // serializeNulls makes this Gson write null fields when serializing. The instance is
            // shared through getGson, including by the task's parser.
            gson = new GsonBuilder().serializeNulls().create();
        }
    }

    private LoadDataTask loadTask;
    private LoadDataTask backupTask;

    private static String appKey = "YOUR_APP_KEY";
    private static String appSecret= "YOUR_APP_SECRET";
    @NonNull
    public Gson getGson() {
        return gson;
    }
    public List<Item> getResourceList() {
        if (resultData != null && resultData.getData() != null) {
            return resultData.getData().resourceList;
        }
        return null;
    }
    /**
     * Each call writes every item's index into mOriginPosition, so callers can see each banner
     * item's position in the loaded list. The list returned is the one held in resultData.
     */
    public List<Item> getBannerResourceList() {
        if (resultData != null && resultData.getData() != null && resultData.getData().banner_resource_list != null) {
            for (int i = 0; i < resultData.getData().banner_resource_list.size(); i++) {
                Item item = resultData.getData().banner_resource_list.get(i);
                if (item != null) {
                    item.mOriginPosition = i;
                }
                resultData.getData().banner_resource_list.set(i, item);
            }
            return resultData.getData().banner_resource_list;
        }
        return null;
    }
    public List<Item> getGuessResourceList() {

        if (resultData != null && resultData.getData() != null) {
            return resultData.getData().guess_resource_list;
        }
        return null;
    }
    private void setResultData(ResultData<ResourceList> resultData) {
        this.resultData = resultData;
    }
    private void refreshData() {
        cancelLoadTask();
        loadTask = new LoadDataTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * When data is already present, readiness is broadcast at once without reloading; otherwise
     * any running load is cancelled first and a new one is started.
     */
    public void requestData() {
        if (needsFetch()) {
            refreshData();
        }
        else {
            GuideManager.getInstance().sendAdBroadcast(ResourceDataManager.recommendDataReadyAction);
            ReportManager.getInstance().dispatchItems();
        }
    }
    /**
     * With USE_RESOURCE_LIST on, an empty list also triggers a fetch. Otherwise a fetch happens
     * only when both banner and guess lists are null, so empty lists count as loaded. The banner
     * check also renumbers items through getBannerResourceList.
     */
    private boolean needsFetch() {
        boolean fetch = true;
        if (FeatureFlags.USE_RESOURCE_LIST) {
            fetch = getResourceList() == null || getResourceList().isEmpty();
        }
        else {
            fetch = getBannerResourceList() == null && getGuessResourceList() == null;
        }
        return fetch;
    }
    private void cancelLoadTask() {
        if (loadTask != null) {
            // Passing true allows the running background thread to be interrupted; a cancelled
            // task does not run onPostExecute.
            loadTask.cancel(true);
            loadTask = null;
        }
    }
    /**
     * A non-static inner class, so it writes the enclosing manager's groupId and resultData
     * directly.
     */
    class LoadDataTask extends AsyncTask<String,ResultData<ResourceList>,String> {

        private LoadDataTask() {
        }

        /**
         * 执行在后台   读取本地缓存数据
         * 参数是 String... 不定长数组
         * 返回的 String  异步任务第三个泛型 作为 onPostExecute 参数
         */
        @Override
        public String doInBackground(String... params) {
            return load(params);
        }
        /**
         * 执行加载数据内容
         */
        public String load(String... params) {
            // The parsed result reaches the main thread through publishProgress, not through the
            // return value; onPostExecute therefore always receives null.
            publishCachedData();
            return null;
        }
        /**
         * Empty hook called from onPostExecute with the task's return value.
         */
        public void onLoaded(String string){}
        /**
         * 执行在主线程中
         * 回调 doInBackground 结束后返回来的参数
         */
        @Override
        public void onPostExecute(String string) {
            onLoaded(string);
        }


        @Override
        public void onPreExecute() {
        }


        @Override
        public void onProgressUpdate(ResultData<ResourceList>[] values) {
            applyResult(values);
        }
        public void applyResult(ResultData<ResourceList>... values) {
            // Missing or data-less results return early. The previous data stays in place, and
            // neither the readiness broadcast nor dispatchItems runs.
            if (values == null || values.length == 0 || values[0] == null || values[0].getData() == null) {
                return;
            }
            groupId = values[0].getData().groupid;
            setResultData(values[0]);
            GuideManager.getInstance().sendAdBroadcast(ResourceDataManager.recommendDataReadyAction);
            ReportManager.getInstance().dispatchItems();
        }
        private void publishCachedData() {
            publishProgress(readCachedData());
        }
        /**
         * Reads defaultEmojiFile, not defaultThemeFile. An empty file, or parsed JSON with no
         * data, yields null, which applyResult then ignores.
         */
        private ResultData<ResourceList> readCachedData() {
            ResultData<ResourceList> data = null;
            String s = FileUtils.readFile(App.getAppContext(), defaultEmojiFile);
            if (!TextUtils.isEmpty(s)) {
                // The TypeToken keeps the generic ResourceList argument, so Gson builds the nested
                // data object with that type.
                java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ResultData<ResourceList>>() {
                }.getType();
                data = ResourceDataManager.getInstance().getGson().fromJson(s, type);
                if (data != null && data.getData() != null) {
                    return data;
                }
            }
            return null;
        }
    }
}
