/*
 * One row of a weekday picker: the label text shown for the day and whether its check box is
 * ticked.
 */
package com.quavidex.btsmartsweeper.entity;

//周效果选择显示List对象
public class WeekdayList {
	private String tv_weekday;
	private boolean cb_weekday;
	public String getTv_weekday() {
		return tv_weekday;
	}
	public void setTv_weekday(String tv_weekday) {
		this.tv_weekday = tv_weekday;
	}
	public boolean getCb_weekday() {
		return cb_weekday;
	}
	public void setCb_weekday(boolean cb_weekday) {
		this.cb_weekday = cb_weekday;
	}	
}
