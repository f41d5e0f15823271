/*
 * Collects the database name and version, the table and column names, and the SQL text that
 * DbAdapter runs, so that the schema and the queries share one set of strings. Each create
 * statement gives its table an autoincrement id plus text columns that are all not null.
 * DbAdapter's helper runs the drop statements when the version rises.
 */
package in.taltanix.manyavarasm.database;

public class DbConstants {

    public static final String TAG_DB_NAME = "db_manyavar_asm";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates every table. A change to a create statement reaches an existing install only
     * through such a bump, because onCreate runs only when the database is first created.
     */
    public static final int TAG_DB_VERSION = 3;

    /**
     * Used both in the create and drop statements and in every insert, query, update and delete in
     * DbAdapter.
     */
    public static final String TAG_TB_SURVEY = "tb_survey";
    public static final String TAG_TB_SURVEY_IMAGE = "tb_survey_image";
    public static final String TAG_TB_ISSUE = "tb_issue";
    public static final String TAG_TB_ISSUE_IMAGE = "tb_issue_image";


    /**
     * Names the autoincrement key that each table declares. DbAdapter selects and updates rows by
     * store id and question id instead of by this key.
     */
    public static final String TAG_ID = "id";
    /**
     * Each column name serves three purposes: it is the ContentValues key on insert, the column in
     * the create statement and the lookup name for getColumnIndex. Renaming one here changes all
     * three, but tables that already exist keep their old columns until the version is bumped.
     */
    public static final String TAG_STORE_ID = "store_id";
    public static final String TAG_SURVEY_ID  = "survey_id";
    public static final String TAG_DEPARTMENT_ID  = "department_id";
    public static final String TAG_QUESTION_ID  = "question_id";
    public static final String TAG_QUESTION  = "question";
    public static final String TAG_DESCRIPTION  = "description";
    public static final String TAG_NA_APPLICABLE  = "na_applicable";
    public static final String TAG_FEEDBACK_SHOW  = "feedback_show";
    public static final String TAG_FEEDBACK_TEXT  = "feedback_text";
    public static final String TAG_FEEDBACK_IS_MANDATE  = "feedback_is_mandate";
    public static final String TAG_FEEDBACK_IS_MANDATE_IF_NO  = "feedback_is_mandate_if_no";
    public static final String TAG_SANSAR_TICKET_SHOW  = "sansar_ticket_show";
    public static final String TAG_SANSAR_TICKET_TEXT  = "sansar_ticket_text";
    public static final String TAG_SANSAR_TICKET_IS_MANDATE  = "sansar_ticket_is_mandate";
    public static final String TAG_SANSAR_TICKET_IS_MANDATE_IF_NO  = "sansar_ticket_is_mandate_if_no";
    public static final String TAG_IMAGE_SHOW  = "image_show";
    public static final String TAG_IMAGE_IS_MANDATE  = "image_is_mandate";
    public static final String TAG_IMAGE_IS_MANDATE_IF_NO  = "image_is_mandate_if_no";
    public static final String TAG_IS_MAIL_SEND  = "is_mail_send";
    public static final String TAG_CREATED_AT  = "created_at";
    public static final String TAG_FOLLOW_UP  = "follow_up";
    public static final String TAG_ANSWER  = "answer";
    public static final String TAG_STATUS  = "status";
    public static final String TAG_FEEDBACK_VALUE  = "feedback_value";
    public static final String TAG_SANSAR_TICKET_VALUE  = "sansar_ticket_value";
    /**
     * This column exists only in the survey table and is filled at insert time, unlike the answer
     * columns.
     */
    public static final String TAG_LAST_ANSWER  = "last_answer";
    public static final String TAG_IMAGE_PATH  = "image_path";


    /**
     * Besides id, the survey table has 26 text columns, all not null. An insert must therefore
     * supply every one, which is why DbAdapter writes empty strings into the answer-side columns.
     */
    public static final String TAG_CREATE_SURVEY_TABLE = "create table "+TAG_TB_SURVEY+"(id integer primary key autoincrement, "
            +TAG_STORE_ID+" text not null, "+TAG_SURVEY_ID+" text not null, "+TAG_DEPARTMENT_ID+" text not null, "+TAG_QUESTION_ID+" text not null, "+TAG_QUESTION+" text not null, "
            +TAG_DESCRIPTION+" text not null, "+TAG_NA_APPLICABLE+" text not null, "+TAG_FEEDBACK_SHOW+" text not null, "+TAG_FEEDBACK_TEXT+" text not null, "+TAG_FEEDBACK_IS_MANDATE+" text not null, "
            +TAG_FEEDBACK_IS_MANDATE_IF_NO+" text not null, "+TAG_SANSAR_TICKET_SHOW+" text not null, "+TAG_SANSAR_TICKET_TEXT+" text not null, "
            +TAG_SANSAR_TICKET_IS_MANDATE+" text not null, "+TAG_SANSAR_TICKET_IS_MANDATE_IF_NO+" text not null, "+TAG_IMAGE_SHOW+" text not null, "+TAG_IMAGE_IS_MANDATE+" text not null, "
            +TAG_IMAGE_IS_MANDATE_IF_NO+" text not null, "+TAG_IS_MAIL_SEND+" text not null, "+TAG_CREATED_AT+" text not null, "
            +TAG_ANSWER+" text not null, "+TAG_STATUS+" text not null, "+TAG_FEEDBACK_VALUE+" text not null, "+TAG_SANSAR_TICKET_VALUE+" text not null, "+TAG_LAST_ANSWER+" text not null, "+TAG_IMAGE_PATH+" text not null)";

    /**
     * Holds one row per image. The same store and question pair repeats once for each photo
     * stored.
     */
    public static final String TAG_CREATE_SURVEY_IMAGE_TABLE = "create table "+TAG_TB_SURVEY_IMAGE+"(id integer primary key autoincrement, "
            +TAG_STORE_ID+" text not null, "+TAG_QUESTION_ID+" text not null, "
            +TAG_IMAGE_PATH+" text not null)";

    /**
     * The column order here differs from the order DbAdapter inserts in. That has no effect,
     * because inserts and reads both address columns by name.
     */
    public static final String TAG_CREATE_ISSUE_TABLE = "create table "+TAG_TB_ISSUE+"(id integer primary key autoincrement, "
            +TAG_STORE_ID+" text not null, "+TAG_SURVEY_ID+" text not null, "+TAG_DEPARTMENT_ID+" text not null, "+TAG_QUESTION_ID+" text not null, "+TAG_QUESTION+" text not null, "
            +TAG_IS_MAIL_SEND+" text not null, "+TAG_CREATED_AT+" text not null, "+TAG_FOLLOW_UP+" text not null, "+TAG_DESCRIPTION+" text not null, "
            +TAG_ANSWER+" text not null, "+TAG_STATUS+" text not null, "+TAG_FEEDBACK_VALUE+" text not null)";

    /**
     * Has the same three-column layout as the survey image table, kept separate so that issue
     * images and survey images are deleted independently.
     */
    public static final String TAG_CREATE_ISSUE_IMAGE_TABLE = "create table "+TAG_TB_ISSUE_IMAGE+"(id integer primary key autoincrement, "
            +TAG_STORE_ID+" text not null, "+TAG_QUESTION_ID+" text not null, "
            +TAG_IMAGE_PATH+" text not null)";

    public static final String TAG_DELETE_SURVEY_TABLE = "DELETE TABLE IF EXISTS "+TAG_TB_SURVEY;
    public static final String TAG_DELETE_SURVEY_IMAGE_TABLE = "DELETE TABLE IF EXISTS "+TAG_TB_SURVEY_IMAGE;
    public static final String TAG_DELETE_ISSUE_TABLE = "DELETE TABLE IF EXISTS "+TAG_TB_ISSUE;

    /**
     * Each of these selects every row of its table with no store filter, whereas DbAdapter's own
     * queries add a WHERE clause on store id.
     */
    public static final String TAG_FETCH_SURVEY_TABLE = "SELECT * FROM "+TAG_TB_SURVEY;
    public static final String TAG_FETCH_SURVEY_IMAGE_TABLE = "SELECT * FROM "+TAG_TB_SURVEY_IMAGE;
    public static final String TAG_FETCH_ISSUE_TABLE = "SELECT * FROM "+TAG_TB_ISSUE;
    public static final String TAG_FETCH_ISSUE_IMAGE_TABLE = "SELECT * FROM "+TAG_TB_ISSUE_IMAGE;

    /**
     * IF EXISTS lets the upgrade run even when one of the tables is absent, so the onCreate call
     * that follows is always reached.
     */
    public static final String TAG_DROP_SURVEY_TABLE = "DROP TABLE IF EXISTS "+TAG_TB_SURVEY;
    public static final String TAG_DROP_ISSUE_TABLE = "DROP TABLE IF EXISTS "+TAG_TB_ISSUE;
    public static final String TAG_DROP_SURVEY_IMAGE_TABLE = "DROP TABLE IF EXISTS "+TAG_TB_SURVEY_IMAGE;
    public static final String TAG_DROP_ISSUE_IMAGE_TABLE = "DROP TABLE IF EXISTS "+TAG_TB_ISSUE_IMAGE;


}
