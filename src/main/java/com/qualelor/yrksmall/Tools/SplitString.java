/*
 * Pulls one field out of a colon-separated response string, picked by strid 0 to 3, cutting a
 * fixed number of trailing characters for each field.
 */
package com.qualelor.yrksmall.Tools;

public class SplitString {

	String registResult;

	public String RegistSplit(String result, int strid) {

		String[] str = result.split(":");

		// Any other strid returns the value kept from the previous call, or null on a fresh
		// instance. For strid 0, "x:42,y" gives "42".
		switch (strid) {
		case 0:
			String[] str0 = str[1].split(",");
			registResult = str0[0];
			break;
		case 1:
			registResult = str[2].substring(0, str[2].length() - 12);
			break;
		case 2:
			registResult = str[3].substring(0, str[3].length() - 6);
			break;
		case 3:
			registResult = str[4].substring(0, str[4].length() - 1);
			break;
		}
		return registResult;
	}
}
