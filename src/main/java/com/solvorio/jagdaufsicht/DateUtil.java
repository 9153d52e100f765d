package com.solvorio.jagdaufsicht;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	// Datum um hours Stunden zurücksetzen; null gilt als jetzt
	public static Date substractHour(Date date, int hours) {
		Calendar cal = Calendar.getInstance();
		if (date != null)
			cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, -hours);
		return cal.getTime();
	}
}
