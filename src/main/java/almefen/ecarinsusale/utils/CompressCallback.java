/*
 * Receiver for compression results: either a text reply, or a success flag with the produced
 * files.
 */
package almefen.ecarinsusale.utils;

import java.io.File;
import java.util.List;

/**
 * 图片压缩结果
 */
public interface CompressCallback {
    void compressCallback(String back);

    void compressCallback(Boolean success, List<File> files);
}
