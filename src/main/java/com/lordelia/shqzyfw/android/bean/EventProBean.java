/*
 * Serializable holder for an event report: a title, info text, four time strings, the reporter's
 * name, a numeric handling state and attached files.
 */
package com.lordelia.shqzyfw.android.bean;

import com.renronix.android.attachment.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 上夜修报备
 * */
public class EventProBean implements Serializable {
    /**
     * Kept at 1 so stored instances stay readable; change it when the field set changes
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;
    public String info;
    public String title;
    public String time1, time2, time3, time4;//发生时间，社区报告时间，社区到达时间，社区处理时间

    public String person;//上报人员姓名

    public int doType;//处理状态
    public ArrayList<FileInfo> files;//图片列表
}
