/*
 * Sums file sizes under a path recursively and converts the total to the requested unit.
 */
package shop.yingqiu.yingqiuzl.utils;

import java.io.File;

public class FileSizeUtils {

    /**
     * 文件或文件夹(含子文件夹)的大小；sizeType 1:B 2:KB 3:MB 4:GB；路径不存在时为 0
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        return getFileSizes(new File(filePath)) / Math.pow(1024, sizeType - 1);
    }

    private static long getFileSizes(File file) {
        File[] list = file.listFiles();
        // listFiles is null for a plain file or a missing path. The file's own length (0 when
        // missing) then ends the recursion.
        if (list == null) {
            return file.length();
        }
        long size = 0;
        for (File f : list) {
            size += getFileSizes(f);
        }
        return size;
    }
}
