package com.lordelia.shqzyfw.android.bean;

import java.io.Serializable;

/**
 * One row of base data (sync/data), one party organisation (sync/partyData) or one department
 * of the login answer (departs). key is the code and value the name shown; extra1 and extra2
 * carry what the type needs, e.g. extra1 "1" for the first group of party organisations.
 */
public class CommonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type;
	public String key;
	public String value;
	public String extra1;
	public String extra2;
}
