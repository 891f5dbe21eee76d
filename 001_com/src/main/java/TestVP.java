/*
 * Parses a fixed date with a yyyy-MM-dd formatter, moves that date forward by the current
 * zero-based month number and day of month, and prints the result.
 */
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.xfire.client.Client;

public class TestVP {
	private static String wsdl = "http://203.0.113.31:8080/VPWebSvr/services/VPWebService?wsdl";
	private static Client client = null;

	public static void main(String[] args) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			formatter.parse("2012-09-08");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Date d = new Date();
		// Date.getMonth is zero-based, so January adds no months; getDate is the 1-based day of
		// the month.
		int month = d.getMonth();
		int date = d.getDate();
		System.out.println("............month:"+month);
		// getCalendar returns the formatter's own calendar, which still holds the parsed date;
		// e.g. month 2 and date 15 move the parsed day forward by two months and then fifteen
		// days.
		Calendar startdateTime = formatter.getCalendar();
		startdateTime.add(Calendar.MONTH, month);
		startdateTime.add(Calendar.DATE, date);
		Date start = startdateTime.getTime();
		String date1 = formatter.format(start);
		
		System.out.println(1+"****"+2+"***"+5+"...date:"+date1);

	}

}
