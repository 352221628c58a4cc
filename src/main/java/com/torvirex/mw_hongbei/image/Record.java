/*
 * Maps a position x along a span param to a level from 2 to 10, measured in tenths of a quarter
 * span: it is high near each end, low near the inner edge of each outer quarter, and 10 in the
 * middle.
 */
package com.torvirex.mw_hongbei.image;

public class Record {
	public int getDegrees(float x, float param) {
		int flag;
		float y = param / 4;
		float y1 = 3*param/4;
		if (x < y/10) {
			flag = 10;
		} else if (x < y/5) {
			flag = 9;
		} else if (x < y*3/10) {
			flag = 8;
		} else if (x < 2*y/5) {
			flag = 7;
		} else if (x < y*5/10) {
			flag = 6;
		} else if (x < y*3/5) {
			flag = 5;
		} else if (x < y*7/10) {
			flag = 4;
		} else if (x < y*4/5) {
			flag = 3;
		} else if (x < y*9/10 || x<y) {
			flag = 2;
		} else if ((x-y1) > y*9/10) {
			flag = 10;
		} else if ((x-y1) > y*4/5) {
			flag = 9;
		} else if ((x-y1) > y*7/10) {
			flag = 8;
		} else if ((x-y1) > y*3/5) {
			flag = 7;
		} else if ((x-y1) > y*5/10) {
			flag = 6;
		} else if ((x-y1) > 2*y/5) {
			flag = 5;
		} else if ((x-y1) > y*3/10) {
			flag = 4;
		} else if ((x-y1) > y/5) {
			flag = 3;
		} else if ((x-y1) > y/10) {
			flag = 2;
		} else {
			flag = 10;
		}
		return flag;
	}
}
