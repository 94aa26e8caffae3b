/*
 * Holds an editable schedule, either taken from an IScheduleView or filled in by a UI, and
 * converts between the stored interval and time strings and separate numeric fields. The
 * constructor parses the schedule's interval string to find the interval type name, then reads the
 * value, day, month, day of week, hour and minutes from its time string through DateFields.
 * Setters let a form change those fields. getCalcedIntervalString and getCalcedTimeString then
 * rebuild the two strings from the fields. getCalcedTimeString first overwrites the fields that
 * the current interval type does not use, so it changes this object's state.
 */
package com.talrero.portal.task.events.ui;

import com.talrero.portal.service.meta2.view.system.IScheduleView;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.rtl.date.DateFields;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedSchedule {

	/**
	 * Stays null when the constructor was given no schedule or the no-argument constructor was
	 * used.
	 */
	protected IScheduleView schedule;
    
    protected ITaskDefinition taskDefinition;

    /**
     * These two defaults survive only when no schedule is given; otherwise the constructor
     * replaces them with the schedule's own strings.
     */
    protected String intervalString = "1D";
    protected String	timeString   = "02:00:00";

    /**
     * Holds one of the name constants below; every calculation maps it to a number through
     * calcIntervalTypeConst.
     */
    protected String intervalType;
    protected int    day;
    protected int    month;
    protected int    intervalValue;
    protected int    dayOfWeek;
    protected int    hour;
    protected int    minutes;
    /**
     * Set to the moment the instance is created, and replaced only when the schedule reports a
     * non-null next time.
     */
    protected Date		nextTime = Calendar.getInstance().getTime();

	/**
	 * Each name is paired with a numeric type, and the constructor compares those numbers by
	 * order, so keep their sequence.
	 */
	public static final String MINUTELY = "minutes";
	public static final int    MINUTELY_TYPE = 1;
	public static final String HOURLY = "hourly";
	public static final int    HOURLY_TYPE = 2;
	public static final String DAILY = "daily";
	public static final int    DAILY_TYPE = 3;
	public static final String WEEKLY = "weekly";
	public static final int    WEEKLY_TYPE = 4;
	public static final String MONTHLY = "monthly";
	public static final int    MONTHLY_TYPE = 5;
	public static final String YEARLY = "yearly";
	public static final int    YEARLY_TYPE = 6;
	public static final String NONE = "none";
	public static final int	  NONE_TYPE = 7;

	private static Logger logger = LoggerFactory.getLogger(EditedSchedule.class);

	/**
	 * On any exception the warning is logged and construction finishes, so fields set before the
	 * failure keep their new values and later ones keep defaults.
	 */
	public EditedSchedule(IScheduleView schedule, ITaskDefinition taskDefinition) {
    	this.taskDefinition = taskDefinition;
        try {
            // With no schedule the type becomes NONE and the numeric fields stay at the Java
            // default of 0.
            if (schedule == null) {
                intervalType = EditedSchedule.NONE;
                return;
            }
            // Runs before the schedule is read so that fields the parsing skips keep usable
            // values; for example day stays 1 for minutely through weekly types.
            resetDefaults();
            this.schedule = schedule;
            intervalString = schedule.getInterval();
			timeString = schedule.getTimeAt();
			if (schedule.getNextTime() != null)
            	nextTime = schedule.getNextTime();
            // intervalType must be set before calcIntervalValue runs, because that method reads
            // the field and not its argument.
            intervalType      = calcIntervalType();
            int intervalTypeConst = calcIntervalTypeConst(intervalType);
			intervalValue     = calcIntervalValue();
			// True for monthly, yearly and none; for none getScheduleIntervalField returns 0, so
			// day is raised to 1.
			if (intervalTypeConst > WEEKLY_TYPE) {
				day = getScheduleIntervalField(intervalType, timeString, Calendar.DAY_OF_MONTH);		   
				
				// initialize "day of month" when value == 0 and upper interval type selected
				if (day < 1)
					day = 1;
			}
			// These fields come from the time string, not the interval string; fields the type
			// does not use come back as 0.
			month      = getScheduleIntervalField(intervalType,timeString, Calendar.MONTH);	
			dayOfWeek  = getScheduleIntervalField(intervalType, timeString, Calendar.DAY_OF_WEEK);
			hour       = getScheduleIntervalField(intervalType, timeString, Calendar.HOUR_OF_DAY);
			
			// initialize "hour" when it is not defined
			if(hour < 0)
				hour = 0;
			
			minutes    = getScheduleIntervalField(intervalType, timeString, Calendar.MINUTE);
			
			// initialize "minutes" when it is not defined
			if(minutes < 0)
				minutes = 0;
        }
        catch (Exception ex) {
            logger.warn("Unable to get schedule properties", ex);
        }
    }
    
    /**
     * Leaves intervalType null, which the calculations treat as daily.
     */
    public EditedSchedule() {
    	
    }

    public String getIntervalString() {
        return intervalString;
    }

    public void setIntervalString(String intervalString) {
        this.intervalString = intervalString;
    }

    public String getIntervalType() {
    	
        return intervalType;
    }
    
    /**
     * Recomputed on every call from the current name, so it follows setIntervalType at once.
     */
    public int getIntervalConstType() {
        return  calcIntervalTypeConst(intervalType);
    }

    public void setIntervalType(String intervalType) {
        this.intervalType = intervalType;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getIntervalValue() {
        return intervalValue;
    }

    public void setIntervalValue(int intervalTime) {
        this.intervalValue = intervalTime;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public Date getNextTime() {
        return nextTime;
    }

    public void setNextTime(Date nextRunTime) {
        this.nextTime = nextRunTime;
    }

    /**
     * Maps an interval type name to its numeric constant, defaulting to daily.
     */
	protected static int calcIntervalTypeConst(String typeString) {
	    // An unknown or null name falls through to daily; equals is called on the constants, so
	    // null does not throw.
	    int intervalType = EditedSchedule.DAILY_TYPE;
	
	    if (EditedSchedule.MINUTELY.equals(typeString))
		    intervalType = EditedSchedule.MINUTELY_TYPE;
	    else if (EditedSchedule.HOURLY.equals(typeString))
		    intervalType = EditedSchedule.HOURLY_TYPE;
	    else if (EditedSchedule.DAILY.equals(typeString))
		    intervalType = EditedSchedule.DAILY_TYPE;
	    else if (EditedSchedule.WEEKLY.equals(typeString))
		    intervalType = EditedSchedule.WEEKLY_TYPE;
	    else if (EditedSchedule.MONTHLY.equals(typeString))
		    intervalType = EditedSchedule.MONTHLY_TYPE;
	    else if (EditedSchedule.YEARLY.equals(typeString))
		    intervalType = EditedSchedule.YEARLY_TYPE;
		else if (EditedSchedule.NONE.equals(typeString))
			intervalType = EditedSchedule.NONE_TYPE;
	
	    return intervalType;
	}
    /**
     * Returns DAILY when the string cannot be parsed or matches none of the templates below; the
     * checks run in a fixed order and the first match wins.
     */
    public String calcIntervalType() {
        DateFields intervalDateFields;
        try {
            intervalDateFields = DateFields.parse(intervalString);
        }
        catch (Exception e) {
            logger.warn("Unable to parse interval string " + intervalString, e);
            return EditedSchedule.DAILY;
        }

        // The template is cleared and given one field at a time, and the parsed interval is
        // compared with it for each candidate type.
        DateFields tmp = new DateFields();
        //Days
        tmp.clear();
        tmp.set(Calendar.DAY_OF_YEAR, 1);
        if (intervalDateFields.equalsByIsSet(tmp, true))
            return EditedSchedule.DAILY;

        //Months
        tmp.clear();
        tmp.set(Calendar.MONTH, 1);
        if (intervalDateFields.equalsByIsSet(tmp, true))
            return EditedSchedule.MONTHLY;

       	//Weeks
        tmp.clear();
        tmp.set(Calendar.WEEK_OF_YEAR, 1);
        if (intervalDateFields.equalsByIsSet(tmp, true))
            return EditedSchedule.WEEKLY;

        //Years
        tmp.clear();
        tmp.set(Calendar.YEAR, 1);
        if (intervalDateFields.equalsByIsSet(tmp, true))
            return EditedSchedule.YEARLY;

        //Hours
        tmp.clear();
        tmp.set(Calendar.HOUR_OF_DAY, 1);
        // Hourly needs a non-zero hour count as well as a matching template.
        if (intervalDateFields.equalsByIsSet(tmp) && !intervalDateFields.isZero(Calendar.HOUR_OF_DAY))
            return EditedSchedule.HOURLY;

        //Minutes
        tmp.set(Calendar.MINUTE, 1);
        if (intervalDateFields.equalsByIsSet(tmp))
            if (!intervalDateFields.isZero(Calendar.HOUR_OF_DAY))
                return EditedSchedule.HOURLY;
            else
                return EditedSchedule.MINUTELY;

        //Seconds
        tmp.set(Calendar.SECOND, 1);
        if (intervalDateFields.equalsByIsSet(tmp))
        	if (!intervalDateFields.isZero(Calendar.HOUR_OF_DAY))
	            return EditedSchedule.HOURLY;
            else
                return EditedSchedule.MINUTELY;

        // Cleared again to test intervals that carry only minutes, or minutes and seconds, with no
        // hour field.
        tmp.clear();
        tmp.set(Calendar.MINUTE, 1);
        if (intervalDateFields.equalsByIsSet(tmp))
            return EditedSchedule.MINUTELY;

        tmp.set(Calendar.SECOND, 1);
        if (intervalDateFields.equalsByIsSet(tmp))
            return EditedSchedule.MINUTELY;


        return EditedSchedule.DAILY;
    }

    /**
     * Re-parses intervalString and reads the field that matches the current type; the none type
     * gives 0.
     */
    public int calcIntervalValue() {

        int intervalTypeInt = calcIntervalTypeConst(intervalType);

        switch (intervalTypeInt) {
        case MINUTELY_TYPE:
            return DateFields.parse(intervalString).get(Calendar.MINUTE);
        case HOURLY_TYPE:
            return DateFields.parse(intervalString).get(Calendar.HOUR_OF_DAY);
        case DAILY_TYPE:
            return DateFields.parse(intervalString).get(Calendar.DAY_OF_YEAR);
        case WEEKLY_TYPE:
            return DateFields.parse(intervalString).get(Calendar.WEEK_OF_YEAR);
        case MONTHLY_TYPE:
            // One is added to the month field, so a stored 0 becomes 1.
            return DateFields.parse(intervalString).get(Calendar.MONTH) + 1;
        case YEARLY_TYPE:
            return DateFields.parse(intervalString).get(Calendar.YEAR);
        default:
            return 0;
        }
    }

    /**
     * Returns 0 for any field the given type does not use, and for the none type. For monthly the
     * month is returned plus one, while yearly returns it unchanged.
     */
    public static int getScheduleIntervalField(String intervalTypeString, String intervalString, int field) {

        int intervalType = calcIntervalTypeConst(intervalTypeString);

        switch (intervalType) {
        case MINUTELY_TYPE:
            switch (field) {
            case Calendar.MINUTE:
                return DateFields.parse(intervalString).get(field);
            default:
                return 0;
            }
        case HOURLY_TYPE:
            switch (field) {
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
                return DateFields.parse(intervalString).get(field);
            default:
                return 0;
            }
        case DAILY_TYPE:
            switch (field) {
            case Calendar.DAY_OF_YEAR:
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
                return DateFields.parse(intervalString).get(field);
            default:
                return 0;
            }
        case WEEKLY_TYPE:
            switch (field) {
            case Calendar.WEEK_OF_YEAR:
            case Calendar.DAY_OF_WEEK:
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
                return DateFields.parse(intervalString).get(field);
            default:
                return 0;
            }
        case MONTHLY_TYPE:
            switch (field) {
			case Calendar.MONTH:
				return DateFields.parse(intervalString).get(field) + 1;
            case Calendar.DAY_OF_MONTH:
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
                return DateFields.parse(intervalString).get(field) ;
            default:
                return 0;
            }
        case YEARLY_TYPE:
            switch (field) {
            case Calendar.YEAR:
			case Calendar.MONTH:
            case Calendar.DAY_OF_MONTH:
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
                return DateFields.parse(intervalString).get(field);
            default:
                return 0;
            }
        default:
            return 0;
        }
    }

    protected static int getIntervalField(String intervalString, int field) {
        return DateFields.parse(intervalString).get(field);
    }

    /**
     * Gets the interval string calculated from interval type and interval value.
     * @return string which represents interval field in ISO8601 format
     */
    public String getCalcedIntervalString() {
        //Code  		Unit
        //Y     		Years
        //M     		Months
        //w     		Weeks
        //D     		Days
        //H     		Hours
        //M (minutes)   Minutes
        //S         	Seconds

        StringBuffer sb = new StringBuffer(10);
        int intervalTypeInt = calcIntervalTypeConst(intervalType);


        // Minutely and hourly give a clock form and the others give a count with a unit letter: a
        // value of 5 minutes gives "00:05:00", 9 hours gives "09:00:00", and 3 days gives "3D".
        // The none type matches no case and yields an empty string.
        switch(intervalTypeInt) {
        case MINUTELY_TYPE:
            //49 minutes==00:49:00
            sb.append("00:");
            // Only values below 10 get the leading zero; a value of 100 would be written as
            // "00:100:00".
            if (intervalValue < 10)//9==>09
                sb.append('0');
            sb.append(intervalValue);
            sb.append(":00");
            break;

        case HOURLY_TYPE:
            //H
            if (intervalValue < 10)//9==>09
                sb.append('0');
            sb.append(intervalValue);
            sb.append(":00:00");
            break;

        case DAILY_TYPE:
            //nD
            sb.append(intervalValue);
            sb.append('D');
            break;

        case WEEKLY_TYPE:
            //nw
            sb.append(intervalValue);
            sb.append('w');
            break;


        case MONTHLY_TYPE:
            //nM
            sb.append(intervalValue);
            sb.append('M');
            break;

        case YEARLY_TYPE:
            //nY
            sb.append(intervalValue);
            sb.append('Y');
            break;

        }
        logger.debug("Calculated interval string for schedule entry (ISO8601 time format): " + sb.toString());
        return sb.toString();
    }



    /**
     * Gets timeAt field for task definition. Time fields not used by the
     * selected interval type are reset before the string is built.
     * @return string which represents timeAt field
     */
    public String getCalcedTimeString() {
        //Produced format: [nM][nd][nF]T hour:minutes:-1
        //Code  Unit
        //M     Month
        //d     Day of month
        //F     Day of week
        //T     Time start
        //*     Any value

        /**
         * Let us remove unusable values assigned to EditedSchedule
         * instance. It is necessary as numeric values IS numeric values
         * and they will produce some result in calculated date time
         * field. Also this solves cases when nonsensible fields are set
         * by user
         */
        resetUnusedTimeAtFields();

        // Each part is appended only when its field was not reset to -1. For example, weekly with
        // dayOfWeek 2, hour 2 and minutes 30 gives "2FT2:30:-1".
        StringBuffer sb = new StringBuffer(10);
		// The month is written plus one, so a stored 0 appears as "1M".
		if(month >= 0){
			sb.append(month + 1);
			sb.append('M');
		}
        if(day > 0){
			sb.append(day);
			sb.append('d');
		}
		if(dayOfWeek > 0){			
			sb.append(dayOfWeek);
			sb.append('F');
		}
        // The T separator appears only when at least one date part was written; a daily schedule
        // at 2:00 gives "2:0:-1".
        if (sb.length() != 0)
            sb.append('T');
        // Minutely and hourly write "*" for the hour, and minutely also writes "*" for minutes, so
        // minutely gives "*:*:-1" and hourly at minute 15 gives "*:15:-1".
        if (!EditedSchedule.MINUTELY.equals(intervalType)
                && !EditedSchedule.HOURLY.equals(intervalType))
            sb.append(hour);
        else
            sb.append("*");
        sb.append(':');
        if (EditedSchedule.MINUTELY.equals(intervalType))
            sb.append("*");
        else
            sb.append(minutes);
        sb.append(':');
        //Todo: Add seconds processing
        sb.append("-1");

        logger.debug("Calculated time string for schedule entry (ISO8601 time format): " + sb.toString());
        return sb.toString();
    }

    public IScheduleView getSchedule() {
        return schedule;
    }

    public void setSchedule(IScheduleView schedule) {
        this.schedule = schedule;
    }

    /**
     * @return the taskDefinition
     */
    public ITaskDefinition getTaskDefinition() {
        return taskDefinition;
    }

    /**
     * @param taskDefinition the taskDefinition to set
     */
    public void setTaskDefinition(ITaskDefinition taskDefinition) {
        this.taskDefinition = taskDefinition;
    }

    /**
     * Reset time fields which will not be used by EditedSchedule
     * with selected interval type to unusable value.
     */
    private void resetUnusedTimeAtFields() {
        // Sets unused fields to -1, which getCalcedTimeString skips or replaces with "*"; getters
        // called afterwards return -1 for those fields. The none type resets nothing.
        int currentType = calcIntervalTypeConst(intervalType);
        switch (currentType) {
        case MINUTELY_TYPE:
            minutes = -1;
            hour = -1;
            day = -1;
            dayOfWeek = -1;
            month = -1;
            break;
        case HOURLY_TYPE:
            hour = -1;
            day = -1;
            dayOfWeek = -1;
            month = -1;
            break;
        case DAILY_TYPE:
            day = -1;
            dayOfWeek = -1;
            month = -1;
            break;
        case WEEKLY_TYPE:
            day = -1;
            month = -1;
            break;
        case MONTHLY_TYPE:
            month = -1;
            dayOfWeek = -1;
            break;
        case YEARLY_TYPE:
            dayOfWeek = -1;
            break;
        default:
            break;
        }
    }

    /**
     * Gives a baseline of interval 1, day 1, 00:01, month 0 and day of week 1, which the
     * constructor overwrites field by field.
     */
    public void resetDefaults() {
        intervalValue = 1;
        day     = 1;
        hour    = 0;
        minutes = 1;
        month      = 0;
        dayOfWeek  = 1;
    }

}
