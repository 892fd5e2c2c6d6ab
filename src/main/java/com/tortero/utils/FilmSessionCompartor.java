/*
 * Orders film sessions by the hour before the first colon of period_name, earliest first.
 */
package com.tortero.utils;

import com.tortero.bean.PriceResultBean;

import java.util.Comparator;

public class FilmSessionCompartor implements Comparator<PriceResultBean.Filmsession>{

	@Override
	public int compare(PriceResultBean.Filmsession lhs, PriceResultBean.Filmsession rhs) {

		// For "14:30" the split gives "14". Minutes are ignored, so sessions in the same hour
		// compare equal. Text without a numeric hour throws NumberFormatException.
		int leftTime = Integer.parseInt(lhs.period_name.split(":")[0]);
		int rightTime = Integer.parseInt(rhs.period_name.split(":")[0]);
		
		return leftTime - rightTime;
	}

}
