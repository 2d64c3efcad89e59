/*
 * Builds Android device description strings and loads a native library from a path the caller
 * supplies. loadSpecialLibrary first hands the path straight to System.load. If the linker rejects
 * it, the file is copied into a private app directory named by getCustomizeLibDir, using copyFile,
 * and that copy is loaded instead. The OS strings have every comma turned into a dot.
 */
package im.zego.zim.internal.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ZIMSysUtil {
    /**
     * Size of each read and write chunk in copyFile. It also sets how much data passes between the
     * periodic flushes.
     */
    private static final int BUFFER_SIZE = 64 * 1024; // 定义字节缓冲区大小（64KB）


    /**
     * 拼接Android操作系统信息，仅供内部使用
     *
     * @return 操作系统信息
     */
    public static String getOsInfo() {
        // Four fields joined by colons: manufacturer, release, model and SDK level.
        String info = Build.MANUFACTURER + ":" + Build.VERSION.RELEASE + ":" + Build.MODEL
                + ":" + Build.VERSION.SDK_INT;
        // replaceAll takes a regex, but a lone comma matches itself. A model such as "X,1"
        // therefore becomes "X.1", and the result never contains a comma.
        return info.replaceAll(",", ".");
    }

    /**
     * 获取Android操作系统版本号
     *
     * @return Android操作系统版本号信息
     */
    public static String getVersion() {
        String version = Build.VERSION.RELEASE;
        return version.replaceAll(",", ".");
    }

    /**
     * 加载指定路径的SO库
     *
     * @param customizeSoPath SO库路径
     * @param context         App上下文
     * @return 加载结果
     */
    public static boolean loadSpecialLibrary(String customizeSoPath, Context context) {
        File soFile = new File(customizeSoPath);
        boolean loaded = false;

        // A missing file fails at once with false, before any load or copy is tried.
        if (!soFile.exists()) {
            Log.e("ZIM", "failed to load the external so. ");
            return loaded;
        }

        try {
            // An UnsatisfiedLinkError from this path is caught below; any other error still
            // propagates to the caller.
            System.load(customizeSoPath);
            loaded = true;

        } catch (UnsatisfiedLinkError ulerr) {
            // 无法直接加载时，复制到应用私有目录后再加载
            File soPath = getCustomizeLibDir(context, "ext");
            File targetSo = new File(soPath, soFile.getName());

            // A copy of the same length already in place is reused without copying. A missing
            // copy, or one whose size differs, is rewritten.
            if (!targetSo.exists() || targetSo.length() != soFile.length()) {

                try {
                    copyFile(soFile, targetSo);
                } catch (Exception ex) {
                    // When the copy fails the error is logged and false is returned, so no partial
                    // file is loaded.
                    Log.e("ZIM", String.format("copyFile from %s to %s failed", soFile, targetSo), ex);
                    return loaded;
                }
            }

            // This second load is not guarded, so a further UnsatisfiedLinkError goes to the
            // caller.
            System.load(targetSo.getAbsolutePath());
            loaded = true;
        }

        return loaded;
    }

    /**
     * Copy file
     * @param srcFile source file
     * @param destFile destination file
     * @return result, true for success
     * @throws IOException exception
     */
    private static boolean copyFile(File srcFile, File destFile) throws IOException {
        // 确保目标文件的目录存在
        File parentDir = destFile.getParentFile();
        // The parent is never null, because destFile is always built with a directory in
        // loadSpecialLibrary.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            // 打开字节流
            bufferedInputStream = new BufferedInputStream(new FileInputStream(srcFile));
            // Passing false truncates any existing target rather than appending to it.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile, false));

            // 分配缓冲区
            byte[] buffer = new byte[BUFFER_SIZE];

            // 循环读取并写入
            int count = 0;
            int read = 0;
            // read returns -1 at end of file; otherwise it returns the bytes filled, which may be
            // fewer than BUFFER_SIZE.
            while ((read = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bufferedOutputStream.write(buffer, 0, read);
                // 每写入10次flush一次
                if (++count % 10 == 0) {
                    // Flushes once per ten chunks, which is at most 640 KB of data between
                    // flushes.
                    bufferedOutputStream.flush();
                }
            }

            // 最终flush
            bufferedOutputStream.flush();
        } finally {
            // 关闭字节流
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }

        // Only ever returns true; every failure is reported by throwing IOException instead.
        return true;
    }

    private static File getCustomizeLibDir(Context context, String rootDir) {
        // getDir creates the private "libs" directory if it is absent. The "ext" subdirectory is
        // created later by copyFile.
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        return new File(dir, rootDir);
    }
}
