/*
 * Keeps download tasks and their book info in memory, both keyed by the book's save name, and
 * saves only the book info as JSON under one preference key. obtainTask either returns the cached
 * task or builds a new one that writes into the document directory, and it stores the task and its
 * info under the same key. Call saveBookInfos afterwards if the info must outlive the process.
 * Tasks are never persisted, so after a restart only loadBookInfos can bring back data.
 */
package hence.matrix.manual.ui.activity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.liulishuo.okdownload.DownloadTask

import hence.matrix.library.base.AppConfig
import hence.matrix.library.bean.DownloadBookInfo
import hence.matrix.library.utils.PreferencesUtils

// Download tasks and book info keyed by save name; book info is persisted as JSON in preferences.
object DownloadCache {
    var bookInfos = hashMapOf<String, DownloadBookInfo>()
    var tasks = hashMapOf<String, DownloadTask>()

    fun saveBookInfos(){
        Gson().toJson(bookInfos).apply {
            PreferencesUtils.setStringPreferences(AppConfig.packageName, "Download", this)
        }
    }

    fun loadBookInfos(){
        PreferencesUtils.getStringPreferences(AppConfig.packageName, "Download", "").apply {
            if(length > 0){
                // Replaces the whole map, so any entries added before loading are dropped; with an
                // empty stored string the current map is kept.
                bookInfos = Gson().fromJson<HashMap<String, DownloadBookInfo>>(this, object: TypeToken<HashMap<String, DownloadBookInfo>>(){}.type)
            }
        }
    }

    fun obtainTask(info: DownloadBookInfo): DownloadTask?{
        val key = info.saveName
        // A cached task is returned as is, even if this info carries a different url.
        if (tasks.containsKey(key)) {
            return tasks[key]
        } else {
            var parentFile = AppConfig.documentDir
            if(!parentFile.exists()){
                parentFile.mkdirs()
            }

            parentFile?.let { file ->
                val task = DownloadTask.Builder(info.url!!, file)
                        .setMinIntervalMillisCallbackProcess(30)
                        .setFilename(info.saveName)
                        .build()
                // Both maps are filled together here, so any task made by this method has matching
                // book info for saveBookInfos to persist.
                tasks.put(key, task)
                bookInfos.put(key, info)
                return task
            } ?: return null

        }
    }

}
