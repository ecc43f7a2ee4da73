/*
 * Serializable log entry record: an id, three further string fields, begin and end date strings,
 * and two int flags.
 */
package com.lordelia.shqzyfw.android.bean;

import java.io.Serializable;

public class LogBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String leixing;
    public String duixiang;
    public String neirong;
    public String beginDate;
    public String endDate;
    public int isUp;//是否已经完成
    public int isJoin;//是否已经参与
}
