/*
 * Holds one row read from any of the four local tables as plain strings, with a getter and setter
 * pair per field and no logic of its own. DbAdapter fills only the fields that its query reads. An
 * item built from an image table carries just the store id, question id and image path. An issue
 * item adds follow-up but has no ticket or image flags. Every field a query skips stays null.
 * Answers the user gives are written back through DbAdapter.updateSurveyList or updateIssueList,
 * not through this object.
 */
package in.taltanix.manyavarasm.bean;

/**
 * Field names match the column names in DbConstants one for one, except lastAnswer, which is
 * filled from the last_answer column.
 */
public class SurveyItem {
	private String store_id;
	private String survey_id;
	private String department_id;
	private String question_id;
	private String question;
	private String description;
	/**
	 * This flag and the show and mandate flags below are kept as the raw stored text, with no
	 * parsing here, so callers compare the strings themselves.
	 */
	private String na_applicable;
	private String feedback_show;
	private String feedback_text;
	private String feedback_is_mandate;
	private String feedback_is_mandate_if_no;
	private String sansar_ticket_show;
	private String sansar_ticket_text;
	private String sansar_ticket_is_mandate;
	private String sansar_ticket_is_mandate_if_no;
	private String image_show;
	private String image_is_mandate;
	private String image_is_mandate_if_no;
	/**
	 * Stored and returned as text exactly as it was inserted; nothing in this class or DbAdapter
	 * interprets it.
	 */
	private String is_mail_send;
	private String created_at;
	/**
	 * Only issue rows carry this column; items read from the survey table leave it null.
	 */
	private String follow_up;
	/**
	 * Starts as an empty string when DbAdapter inserts a survey or issue row, and holds that value
	 * until an update method writes a real answer.
	 */
	private String answer;
	/**
	 * Like answer, this starts empty on insert and is replaced only by updateSurveyList or
	 * updateIssueList.
	 */
	private String status;
	private String feedback_value;
	/**
	 * Exists only in the survey table, so issue items keep this null; it starts empty and is set
	 * by updateSurveyList.
	 */
	private String sansar_ticket_value;
	/**
	 * Unlike answer, this is supplied at insert time through insertSurveyList's last_answer
	 * argument, so it can hold a value before the user answers anything.
	 */
	private String lastAnswer;
	/**
	 * In a survey item this starts empty and is set by updateSurveyList. In an item read from an
	 * image table it holds the path of one image, so a question with two photos yields two items.
	 */
	private String image_path;


	public String getLastAnswer() {
		return lastAnswer;
	}

	public void setLastAnswer(String lastAnswer) {
		this.lastAnswer = lastAnswer;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getSurvey_id() {
		return survey_id;
	}

	public void setSurvey_id(String survey_id) {
		this.survey_id = survey_id;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNa_applicable() {
		return na_applicable;
	}

	public void setNa_applicable(String na_applicable) {
		this.na_applicable = na_applicable;
	}

	public void setFeedback_show(String feedback_show) {
		this.feedback_show = feedback_show;
	}

	public String getFeedback_is_mandate() {
		return feedback_is_mandate;
	}

	public String getFeedback_text() {
		return feedback_text;
	}

	public void setFeedback_text(String feedback_text) {
		this.feedback_text = feedback_text;
	}

	public String getFeedback_show() {
		return feedback_show;
	}

	public void setFeedback_is_mandate(String feedback_is_mandate) {
		this.feedback_is_mandate = feedback_is_mandate;
	}

	public String getFeedback_is_mandate_if_no() {
		return feedback_is_mandate_if_no;
	}

	public void setFeedback_is_mandate_if_no(String feedback_is_mandate_if_no) {
		this.feedback_is_mandate_if_no = feedback_is_mandate_if_no;
	}

	public String getSansar_ticket_show() {
		return sansar_ticket_show;
	}

	public void setSansar_ticket_show(String sansar_ticket_show) {
		this.sansar_ticket_show = sansar_ticket_show;
	}

	public String getSansar_ticket_text() {
		return sansar_ticket_text;
	}

	public void setSansar_ticket_text(String sansar_ticket_text) {
		this.sansar_ticket_text = sansar_ticket_text;
	}

	public String getSansar_ticket_is_mandate() {
		return sansar_ticket_is_mandate;
	}

	public void setSansar_ticket_is_mandate(String sansar_ticket_is_mandate) {
		this.sansar_ticket_is_mandate = sansar_ticket_is_mandate;
	}

	public String getSansar_ticket_is_mandate_if_no() {
		return sansar_ticket_is_mandate_if_no;
	}

	public void setSansar_ticket_is_mandate_if_no(
			String sansar_ticket_is_mandate_if_no) {
		this.sansar_ticket_is_mandate_if_no = sansar_ticket_is_mandate_if_no;
	}

	public String getImage_show() {
		return image_show;
	}

	public void setImage_show(String image_show) {
		this.image_show = image_show;
	}

	public String getImage_is_mandate() {
		return image_is_mandate;
	}

	public void setImage_is_mandate(String image_is_mandate) {
		this.image_is_mandate = image_is_mandate;
	}

	public String getImage_is_mandate_if_no() {
		return image_is_mandate_if_no;
	}

	public void setImage_is_mandate_if_no(String image_is_mandate_if_no) {
		this.image_is_mandate_if_no = image_is_mandate_if_no;
	}

	public String getIs_mail_send() {
		return is_mail_send;
	}

	public void setIs_mail_send(String is_mail_send) {
		this.is_mail_send = is_mail_send;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getFollow_up() {
		return follow_up;
	}

	public void setFollow_up(String follow_up) {
		this.follow_up = follow_up;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFeedback_value() {
		return feedback_value;
	}

	public void setFeedback_value(String feedback_value) {
		this.feedback_value = feedback_value;
	}

	public String getSansar_ticket_value() {
		return sansar_ticket_value;
	}

	public void setSansar_ticket_value(String sansar_ticket_value) {
		this.sansar_ticket_value = sansar_ticket_value;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
}
