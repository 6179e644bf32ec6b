/*
 * Helpers for local storage and size formatting. Static methods pick external or app-private
 * directories depending on whether external storage is mounted, write bitmaps to a path, delete
 * files recursively, build timestamp file names and measure free or total space. An instance is
 * bound to one directory given at construction, and its three bitmap methods join that directory
 * with a file name to test, measure or decode a stored image. formatFileSize and formatSpeed turn
 * byte counts into short strings through getSize, which divides by a unit constant, and twodot,
 * which keeps two decimals.
 */
package com.veltafen.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * Binary units: each step multiplies by 1024, so MB is 1,048,576 and GB is 1,073,741,824
     * bytes; the formatting methods compare against these bounds.
     */
    public final static long B = 1;
    public final static long KB = B * 1024;
    public final static long MB = KB * 1024;
    public final static long GB = MB * 1024;

    /**
     * Base directory for the instance methods; each builds its path as this value, the platform
     * separator, then the picture name, so a value that already ends in a separator gives a
     * doubled one.
     */
    private String bitmapLocalDirectory;

    public FileUtils(String path) {
        bitmapLocalDirectory = path;
    }

    /**
     * 判断SD卡是否挂载
     * 
     */
    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts; read-only or removed states make the methods
        // below fall back to internal app directories.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡路径
     * 
     * @param context
     */
    public static String getStorageDirectory(Context context) {
        // Mounted storage gives the root of shared external storage, otherwise the app's private
        // cache directory, so the two branches point at different kinds of location.
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getPath() : context.getCacheDir()
                .getPath();
    }

    /**
     * 获取ExternalFilesDir目录
     * 
     * @param context
     * @param type 文件夹的类型,是Environment类中的属性
     */
    public static String getExternalFilesDir(Context context, String type) {
        // type is passed straight to getExternalFilesDir; the internal fallback ignores it and
        // returns the files directory root.
        return isSdCardMounted() ? context.getExternalFilesDir(type).getPath() : context.getFilesDir().getPath();
    }

    /**
     * 获取ExternalCacheDir目录
     * 
     * @param context
     */
    public static String getExternalCacheDir(Context context) {
        return isSdCardMounted() ? context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
    }

    /**
     * 判断文件是否存在于本地
     * 
     * @param picName
     * @return
     */
    public boolean isBitmapExisitsInSDCard(String picName) {
        // Same path rule as getBitmapLength and getBitmapFromSDcard; nothing is created here.
        String path = bitmapLocalDirectory + File.separator + picName;
        File file = new File(path);
        return file.exists();
    }

    /**
     * 获取本地文件的大小
     * 
     * @param picName
     * @return
     */
    public long getBitmapLength(String picName) {
        String path = bitmapLocalDirectory + File.separator + picName;
        File file = new File(path);
        // File.length gives 0 for a missing file, so 0 cannot tell missing from empty; call
        // isBitmapExisitsInSDCard first when that matters.
        return file.length();
    }

    /**
     * 从本地获取图片文件
     * 
     * @param picName
     * @return
     */
    public Bitmap getBitmapFromSDcard(String picName) {
        String path = bitmapLocalDirectory + File.separator + picName;
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must check the result.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 将下载好的图片保存到本地SD卡
     * 
     * @param bmp
     * @param path
     */
    public static void saveFileToSDCard(Bitmap bmp, String path) {
        // A null or recycled bitmap is ignored, and an existing file at path is left as is, so
        // this never overwrites; the image is written as JPEG at quality 50.
        if (bmp != null && !bmp.isRecycled()) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 50, outStream)) {
                        outStream.flush();
                        if (file.exists()) {
                            if (outStream != null) {
                                outStream.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only printed; the method has no return value to report them.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将下载好的图片保存到本地SD卡
     * 
     * @param bmp
     * @param path
     */
    public static void saveFileToSDCardExtra(Bitmap bmp, String path) {
        // Same flow as saveFileToSDCard but written as PNG, which is lossless and ignores the
        // quality argument.
        if (bmp != null && !bmp.isRecycled()) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    if (bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                        outStream.flush();
                        if (file.exists()) {
                            if (outStream != null) {
                                outStream.close();
                            }
                            // After a successful write the bitmap is recycled, so the caller must
                            // not draw or reuse bmp afterwards; when the file already existed the
                            // bitmap is left intact.
                            if (bmp != null && !bmp.isRecycled()) {
                                bmp.recycle();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将图片保存到SD卡并且获取图片的路径
     * 
     * @param bmp
     * @param path
     */
    public static String saveAndGetFilePath(Bitmap bmp, String path) {
        // Returns path when the file already exists or was just written, and null for a null or
        // recycled bitmap, a failed compression or any exception.
        if (bmp != null && !bmp.isRecycled()) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    if (bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                        outStream.flush();
                        if (file.exists()) {
                            if (outStream != null) {
                                outStream.close();
                            }
                            // Recycling happens only on the write path; the early return for an
                            // existing file keeps bmp usable.
                            if (bmp != null && !bmp.isRecycled()) {
                                bmp.recycle();
                            }
                            return path;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
            } else {
                // 文件已存在，直接返回路径
                return path;
            }
        } else {
            return null;
        }
    }

    /**
     * 将本地保存下来的图片删除
     * 
     * @param file
     */
    public static void deleteFile(File file) {
        // A directory's children are deleted depth first so that the directory is empty when its
        // own delete runs.
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (File child : files) { // 遍历目录下所有的文件
                    deleteFile(child); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete(); // 删除文件夹
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFileNameByTimeStamp() {
        // The pattern separates fields with hyphens only, so the result has no spaces or colons
        // and can serve as a file name; two names made within the same second are equal.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(System.currentTimeMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFileNameByTimeStampExtra() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // The epoch millisecond count is appended after a hyphen so names made in the same second
        // still differ.
        return formatter.format(System.currentTimeMillis()) + "-" + System.currentTimeMillis();
    }

    /**
     * 获取存储卡的剩余容量，单位为字节
     * 
     * @return availableSpare（剩余空间）
     */
    public static long getAvailableSize() {
        // Stays 0 when storage is not mounted, so 0 means either no free space or no storage.
        long avilSize = 0;
        String stata = Environment.getExternalStorageState();
        if (stata.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes are block size times blocks available to the app, e.g. 4096-byte blocks
            // with 250,000 free give 1,024,000,000 bytes.
            avilSize = blockSize * availableBlocks;
        }
        return avilSize;
    }

    /**
     * 获取存储卡的总容量，单位为字节
     * 
     * @return totalSpace（总空间）
     */
    public static long getAllSize() {
        long allSize = 0;
        String stata = Environment.getExternalStorageState();
        if (stata.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long allBlocks = stat.getBlockCount();
            // Counts every block, including ones not available to the app, so the result is at
            // least what getAvailableSize returns.
            allSize = blockSize * allBlocks;
        }
        return allSize;
    }

    /**
     * 判断当前所在存储空间是否足够下载
     * 
     * @param downloadFileSize
     * @return true代表足够，否则不够
     */
    public static boolean isEnoughForDownload(long downloadFileSize) {
        // When storage is not mounted nothing is measured and the method returns true; otherwise a
        // download fits when free space is at least its size, so an exact match counts as enough.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getAbsolutePath());
            int avCounts = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            // avCounts is an int, but multiplying by the long block size is done in long
            // arithmetic.
            long spaceLeft = (avCounts * blockSize);
            if (spaceLeft < downloadFileSize) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 格式化文件的大小
     * 
     * @param size
     */
    public static String formatFileSize(long size) {
        StringBuffer buffer = new StringBuffer();
        double result = size;
        // Below 1024 the raw count is returned with B and no decimals, e.g. 1023 gives 1023B.
        if (size < KB) {
            buffer.append(size).append("B");

            return buffer.toString();//有可能还不足1KB
        }
        String suffix = "KB";
        // Larger sizes are divided by the largest unit not above them and shown with two decimals:
        // 1536 gives 1.50KB, 5,242,880 gives 5.00MB.
        if (size >= KB && size < MB) {
            result = getSize(size, KB);
        }
        else if (size >= MB && size < GB) {
            suffix = "MB";
            result = getSize(size, MB);
        }
        else if (size >= GB) {
            suffix = "GB";
            result = getSize(size, GB);
        }
        buffer.append(twodot(result)).append(suffix);
        return buffer.toString();
    }

    /**
     * 格式化显示速度
     * 
     * @param speed
     */
    public static String formatSpeed(long speed) {
        StringBuffer buffer = new StringBuffer();
        double result = 0;
        String suffix = null;
        if (speed < KB) {
            buffer.append(speed).append("KB");
            return buffer.toString();//有可能还不足1KB
        }
        if (speed >= KB && speed < MB) {
            suffix = "MB";
            result = getSize(speed, KB);
        } else if (speed >= MB && speed < GB) {
            suffix = "GB";
            result = getSize(speed, MB);
        }
        buffer.append(twodot(result)).append(suffix);
        return buffer.toString();
    }

    @SuppressLint("DefaultLocale")
    public static String twodot(double size) {
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices; rounding is half-up to two places.
        return String.format("%.2f", size);
    }

    // 进行单位的转换
    public static double getSize(long size, long unit) {
        // The cast to double comes before dividing so the fraction is kept; integer division would
        // turn 1536/1024 into 1.
        return (double)size / unit;
    }

}
