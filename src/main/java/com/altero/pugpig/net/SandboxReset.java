/*
 * Performs a one-time cleanup of the app's storage directories across two application starts. The
 * first start renames unwanted entries by appending a marker suffix and writes a "started" marker
 * file. The next start deletes the marked entries on a background thread and writes a "done"
 * marker, after which every later start returns early. Marker files live in the files directory,
 * so FILES_DIR must be in fileDirs before any marker path is built.
 */
package com.altero.pugpig.net;

import android.content.Context;
import android.os.Build;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SandboxReset {

    private static final String FILES_DIR = "FilesDir";
    /**
     * Suffix added to entries picked for deletion; removeDir deletes only names ending with it.
     */
    private static final String MARK_TO_CLEAN = ".KGSandboxReset";
    private static final String MARK_DONE = "KGSandboxReset.done";
    private static final String MARK_STARTED = "KGSandboxReset.started";

    private static SandboxReset sharedInstance;
    /**
     * Maps a label to a storage directory; a value may be null, and both loops skip null values.
     */
    private Map<String, File> fileDirs;

    public SandboxReset() {
        fileDirs = new HashMap<>();
    }

    private void cleanUp() {
        for (File dir : fileDirs.values()) {
            if (dir != null) removeDir(dir);
        }
        markAsDone();
    }

    private String getFilesDirPath(){
        // Throws if FILES_DIR has not been put yet; onApplicationCreate puts it before any marker
        // check.
        return fileDirs.get(FILES_DIR).getPath()+"/";
    }

    private void initFileDirs(Context context){
        fileDirs.put("CacheDir", context.getCacheDir());
        fileDirs.put("ObbDir", context.getObbDir());
        fileDirs.put("ExternalFilesDir", context.getExternalFilesDir(null));
        fileDirs.put("ExternalCacheDir", context.getExternalCacheDir());
        if (Build.VERSION.SDK_INT >= 21) {
            fileDirs.put("CodeCacheDir", context.getCodeCacheDir());
            fileDirs.put("NoBackupFilesDir", context.getNoBackupFilesDir());
        }
    }

    /**
     * Return number of marked files
     */
    private int markAllUnwantedFiles(){
        int totalMarkedFiles = 0;
        for (String key : fileDirs.keySet()) {
            File dir = fileDirs.get(key);
            if (dir != null){
                File[] files = dir.listFiles();
                if (files != null){
                    for(File f:files){
                        // Keeps .dex files, any path containing "urbanairship", and "acsCookies";
                        // in the files dir it also keeps "instant-run", "Library" and KG/PP
                        // prefixes, which spares this class's own markers. For example,
                        // cache/img.png becomes cache/img.png.KGSandboxReset.
                        if (!f.getName().endsWith(".dex") &&
                                !(key.equals(FILES_DIR) && (
                                                f.getName().equals("instant-run") ||
                                                f.getName().startsWith("KG") ||
                                                f.getName().startsWith("PP") ||
                                                f.getName().equals("Library")
                                        )) &&
                                !f.getAbsolutePath().contains("urbanairship") && //Urbanairship records
                                !f.getName().equals("acsCookies")) {
                            // Only a successful rename counts, so a failed rename leaves the entry
                            // in place and unmarked.
                            if (f.renameTo(new File(f.getAbsolutePath()+MARK_TO_CLEAN))){
                                totalMarkedFiles++;
                            }
                        }
                    }
                }
            }
        }
        return totalMarkedFiles;
    }

    private void markAsDone(){
        // The done marker is written before the started marker is removed, so a stop between the
        // two steps still skips later resets.
        DataUtils.writeToFile(new byte[]{}, getFilesDirPath()+MARK_DONE);
        FileManager.removeItemAtPath(getFilesDirPath()+MARK_STARTED);
    }

    private void markAsStarted(){
        DataUtils.writeToFile(new byte[]{}, getFilesDirPath() + MARK_STARTED);
    }

    private void removeDir(File dir)
    {
        if (dir == null || !dir.exists()) return;
        String[] list = dir.list();
        if (list == null) return;
        for (String f : list) {
            // Unmarked entries are never deleted, even in a directory being cleaned.
            if (!f.endsWith(MARK_TO_CLEAN)) continue;
            try {
                FileManager.removeItemAtPath(dir.getAbsolutePath() + "/" + f);
            } catch (Exception ex) {
                // keep going with the remaining marked files
            }
        }
    }

    public static SandboxReset sharedInstance(){
        if (sharedInstance == null)
            sharedInstance = new SandboxReset();

        return sharedInstance;
    }

    public void onApplicationCreate(Context context){
        // this guard shouldn't be required since onApplicationCreate occurs once only
        if (fileDirs.size() == 0) {
            fileDirs.put(FILES_DIR, context.getFilesDir());
            // Once done, fileDirs holds only FILES_DIR and nothing else runs.
            if (FileManager.fileExistsAtPath(getFilesDirPath()+MARK_DONE)){
                return;
            }

            initFileDirs(context);

            if (FileManager.fileExistsAtPath(getFilesDirPath()+ MARK_STARTED)) {
                // The previous start left marked entries, so they are deleted now off the calling
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sharedInstance.cleanUp();
                    }
                }).start();
            } else {
                // A KGDocuments folder in the files dir ends the reset without marking or deleting
                // anything.
                if (FileManager.fileExistsAtPath(getFilesDirPath()+"KGDocuments")) { // old app, it's too late
                    markAsDone();
                } else {
                    // With nothing marked, the reset is done at once; otherwise deletion waits for
                    // the next start.
                    int count = markAllUnwantedFiles();
                    if (count > 0) {
                        markAsStarted();
                    } else {
                        markAsDone();
                    }
                }
            }
        }
    }
}
