/*
 * Opens the right viewer when a file in an attachment grid is tapped: images go to a gallery
 * screen along with every image path from the list, and other files go to a document screen with
 * just that file.
 */
package com.renronix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.FileUtil;
import com.renronix.android.document.DocumentActivity;
import com.renronix.android.image.ImageDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class FileGridUtil {
    public static void gridItemClick(Context mContext, FileInfo fileInfo, List<FileInfo> files, int position) {
        if (FileUtil.isImage(fileInfo.type)) {
            Intent intent = new Intent(mContext, ImageDetailActivity.class);
            ArrayList<String> urls = new ArrayList<>();
            for (FileInfo file : files) {
                if (FileUtil.isImage(file.type))
                    urls.add(file.path);
            }
            // The index is taken in the image-only list, so for files [doc, imgA, imgB] tapping
            // imgB gives urls [imgA, imgB] and index 1, not 2.
            intent.putExtra("image_index", urls.indexOf(fileInfo.path));
            intent.putStringArrayListExtra("image_urls", urls);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, DocumentActivity.class);
            Bundle bundle = new Bundle();
            // Passes the whole FileInfo as a Parcelable, which the receiver reads back under the
            // "file" key.
            bundle.putParcelable("file", fileInfo);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
