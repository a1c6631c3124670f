// Replacement for the camera Wi-Fi library's FileListCache, written from the app's callers.
package dvr.oneed.com.ait_wifi_lib.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

public class FileListCache {
    private static final FileListCache INSTANCE = new FileListCache();

    public static FileListCache getInstance() {
        return INSTANCE;
    }

    /** 目录中的图片（jpg/jpeg/png），按名字排序；每次返回新的列表 */
    public List<FileBrowser> getFiles(String dir) {
        List<FileBrowser> list = new ArrayList<>();
        File[] files = new File(dir).listFiles((d, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png)"));
        if (files == null) return list;
        Arrays.sort(files);
        for (File f : files) {
            FileBrowser b = new FileBrowser();
            b.filePath = f.getPath();
            b.fileName = f.getName();
            list.add(b);
        }
        return list;
    }
}
