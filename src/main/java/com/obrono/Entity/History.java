package com.obrono.Entity;

/**
 * Flat lists of years, months and days. Each position is an index into one of them, and the range
 * arrays mark where each year or month ends.
 */
public class History {
	public int[] years;
	public int[] months;
	public int[] days;
	public int[] monthsRange; // index of the last month of each year
	public int[] daysRange; // index of the last day of each month


	public History(int[] aYears, int[] aMonths, int[] aDays, int[] aMonthsRange, int[] aDaysRange)
	{
		years = aYears;
		months = aMonths;
		days = aDays;
		monthsRange = aMonthsRange;
		daysRange = aDaysRange;
	}

	/**
	 * The year is the first k whose monthsRange[k] reaches the month position. If none does, the
	 * year stays 0.
	 */
	public DateItem monthToDate(int aMonthPosition, int aDayPosition, int aCurrentMonth) {
		int iYearPosition = 0;

		for(int k=0;k<monthsRange.length;k++){
			if(monthsRange[k] >= aMonthPosition){
				iYearPosition = k;
				break;
			}
		}

		int iDay = days[aDayPosition];
		int iDayPositon = daysRange[aMonthPosition];
		int iDay_CurMonth = daysRange[aCurrentMonth];
		int iDay_Month = days[iDayPositon];
		// A month's first day index is one past the previous month's last, or 0 for the first
		// month.
		int iDayPositon_next = 0;
		if(aMonthPosition == 0)
	   		iDayPositon_next = 0;
		else
			iDayPositon_next = daysRange[aMonthPosition-1] + 1;

		int iDay_next_month = days[iDayPositon_next];

		// if we change month in the actual month, we don't change day
		// if we want to change to:
		//    another month and day equals to the first day of that month, we don't change day
		//    another month and day is on the middle on that month, we change day to the same position in the newly selected month
		if((aDayPosition != iDay_CurMonth) && iDay < iDay_Month)
		{
			if(iDay > iDay_next_month)
				iDayPositon = iDayPositon_next + (iDay - iDay_next_month);
			else
				iDayPositon = iDayPositon_next;
		}

		for(int i=0;i<monthsRange.length;i++){
			if(monthsRange[i] >= aMonthPosition){
				iYearPosition = i;
				break;
			}
		}

		DateItem item = new DateItem(iYearPosition, aMonthPosition, iDayPositon);
		return item;
	}

	/**
	 * Finds the first month whose daysRange reaches the day, then the year holding that month.
	 */
	public DateItem dayToDate(int aDayPosition) {
		int iMonthPosition = 0;
		int iDayPositon = 0;

		for(int j=0;j<daysRange.length;j++){
			if(daysRange[j] >= aDayPosition){
				iDayPositon = j;
				break;
			}
		}

		for(int i=0;i<monthsRange.length;i++){
			if(monthsRange[i] >= iDayPositon){
				iMonthPosition = i;
				break;
			}
		}
		DateItem item = new DateItem(iMonthPosition, iDayPositon, aDayPosition);
		return item;
	}

	public DateItem yearToDate(int aYearPosition, int aCurrentMonthPos, int aDayPosition) {
		int iPrev_years = 0;
       	int iMonthPosition = 0;

		if(aYearPosition == 0)
			iPrev_years = 0;
		else
		{
	    	// Index of this year's first month, one past the previous year's last month.
	    	iPrev_years = monthsRange[aYearPosition - 1] + 1;
		}

		int iLast_monthPosition = monthsRange[aYearPosition];
		int iFirst_month 	= months[iPrev_years];
		int iLast_month 	= months[iLast_monthPosition];
		int iNext_month 	= months[aCurrentMonthPos];

		// The current month's number is carried into the chosen year, clamped to that year's first
		// and last month.
		if(iNext_month >= iLast_month)
			iMonthPosition = iLast_monthPosition;
		else if(iNext_month > iFirst_month)
			iMonthPosition = iPrev_years + (iNext_month - iFirst_month);
		else
			iMonthPosition = iPrev_years;

		// if posibile month is greater then the last maybe
		// is because last month is all ready on the old year
		if(iMonthPosition > iLast_monthPosition)
			iMonthPosition = iLast_monthPosition;


		DateItem item = monthToDate(iMonthPosition, aDayPosition, aCurrentMonthPos);

		return new DateItem(aYearPosition, iMonthPosition, item.dayPosition);
	}


	public class DateItem
	{
		public int day;
		public int month;
		public int year;
		public int yearPosition;
		public int monthPosition;
		public int dayPosition;
		
		/**
		 * Indexes past the end are clamped to the last entry for the displayed values only. The
		 * position fields keep the raw arguments.
		 */
		public DateItem(int year, int month, int day)
		{
			yearPosition = year;
			monthPosition = month;
			dayPosition = day;

			if(yearPosition >= years.length) year = years.length - 1;
			this.year = years[year];

			if(month >= months.length) month = months.length - 1;
			this.month = months[month];

			if(day >= days.length) day = days.length - 1;
			this.day = days[day];
		}

	}

}
