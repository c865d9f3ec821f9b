/*
 * Holds the name of the action table and its seven columns, so the schema in ActionDatabaseHelper
 * and any code that reads or writes rows use the same strings.
 */
package com.brameria.smartaircondition.action.database;

public class TableAction {
    public static final String ACTION_TABLE_NAME = "recoder_person_action";
    public static final String USER_ID = "user_id";
    public static final String BUTTON_ACTION = "button_action";
    public static final String PAGE_ACTION = "page_action";
    public static final String EXEC_TIME = "exec_time";
    public static final String PAGE_STATUES = "page_statues";
    public static final String P_IMEI = "p_imei";
    public static final String START_TIME = "start_time";
}
