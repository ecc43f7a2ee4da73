/*
 * Serializable scoring record holding string identifiers and details, the scoring date and
 * explanation, three more string fields and a list of attached FileInfo items.
 */
package com.lordelia.shqzyfw.android.bean;

import com.renronix.android.attachment.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SignBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id, zid, zname, zscore;
    public String creatDate;//评分时间
    public String content; //评分说明
    public ArrayList<FileInfo> fileList;

    public String zphone,zidCard,zuid;
}
