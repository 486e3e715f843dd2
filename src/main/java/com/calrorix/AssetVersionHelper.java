/*
 * Decides whether a bundled asset must be copied out again by comparing two version numbers.
 * updateAssetFile gets the version already on disk from readFileVersion and the version inside the
 * packaged asset from readAssetVersion. It copies only when the asset's version is higher. Both
 * readers take the first four bytes as a little-endian int through reverseInt. The on-disk header
 * counts only if the file's last four bytes also decode to 123456789; otherwise the file reads as
 * version 0.
 */
package com.calrorix;

import android.content.Context;

import com.calrorix.android.contacts.common.util.AssetsHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 方案：在文件头添加一个升级文件版本号，以及在文件尾添加一个校验位；
 *
 */
public class AssetVersionHelper {


    private static final String TAG = "AssetVersionHelper";

    /**
     * 控制预埋文件(预留升级方案)
     * @param context           执行环境
     * @param assetFileName     文件名
     * @param destDir           目标路径
     */
    public static boolean updateAssetFile(Context context, String assetFileName, String destDir) {
        // 1、获取文件版本号，文件头和尾
        int fileVersion = readFileVersion(destDir + File.separator + assetFileName);
        // 2、获取assets文件版本号，文件头
        int assetVersion = readAssetVersion(context, assetFileName);
        // 3、2大于1，说明有更新，需要覆盖
        if(assetVersion > fileVersion) {
            // Only a strictly higher asset version copies, and the result is whatever
            // AssetsHelper.moveAssetsFile returns; an equal or lower asset version leaves the file
            // alone and reports true.
            return AssetsHelper.moveAssetsFile(context, assetFileName, destDir);
        }else {
            return true;
        }
    }

    /**
     * 反转int的字节序（小端与大端互换）
     */
    public static int reverseInt(int i) {
        // DataInputStream and RandomAccessFile read ints big-endian, so this swap makes callers
        // decode header and trailer as little-endian. Example: bytes 01 00 00 00 read as
        // 0x01000000, are stored little-endian as 00 00 00 01, and read back big-endian as 1.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        //      写一个int
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, i);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getInt(0);
    }

    /**
     * 从assets文件头中获取文件版本号
     */
    protected static int readAssetVersion(Context context, String assetFileName) {
        InputStream is = null;
        DataInputStream dataIn = null;
        // A failure to open or read the asset, including an asset shorter than four bytes, yields
        // 10001 instead of a parsed version.
        int assetVersion = 10001;
        try {
            is = context.getAssets().open(assetFileName);
            dataIn = new DataInputStream(is);
            assetVersion = reverseInt(dataIn.readInt());
        }catch(Exception e) {
            return 10001;
        }finally {
            if(dataIn != null) try{
                dataIn.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return assetVersion;
    }
    
    /**
     * Returns 0 when the file is missing, is shorter than four bytes (readInt throws and the
     * exception is swallowed), or has a non-matching trailer, so any positive asset version then
     * wins in updateAssetFile. For a file of exactly four bytes the header and trailer are the
     * same int.
     */
    protected static int readFileVersion(String filePath) {
        int fileVersion = 0;
        File mark = new File(filePath);
        if(!mark.exists()) {
            return fileVersion;
        }

        RandomAccessFile raf = null;
        try {
            // 1、扫描头，作版本号判断
            raf = new RandomAccessFile(mark, "r");
            int headVersion = reverseInt(raf.readInt());
            // 2、扫描尾，作校验
            raf.seek(raf.length() - 4L);
            int trailer = reverseInt(raf.readInt());
            if(trailer == 123456789) {
                fileVersion = headVersion;
            }
        } catch (FileNotFoundException e) {
            // nothing to do
        } catch (IOException e) {
            // nothing to do
        } finally {
            if(raf != null) {
                try{
                    raf.close();
                }catch (Exception e) {
                    //ignore
                }
            }
        }

        return fileVersion;
    }
}
