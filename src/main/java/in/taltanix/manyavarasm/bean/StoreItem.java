/*
 * Carries one store's data between screens as thirteen String fields, each with a getter that
 * returns it unchanged and a setter that overwrites it. Nothing is parsed, checked or defaulted: a
 * field that was never set reads as null, and whatever a setter is given is kept as it is.
 * Instances are mutable and the ConstantClass lists hold them by reference. So a setter called on
 * the item at storeList and storePosition changes what every holder of that item sees, and the
 * location test relies on this when it reads the new latitude back from the list.
 */
package in.taltanix.manyavarasm.bean;

/**
 * One store of the store lists, every value kept as the text the server sent.
 */
public class StoreItem {
	private String id;
	private String name;
	private String address;
	private String latitude;
	private String longitude;
	private String distance;
	private String totalReview;
	private String lastReviewed;
	private String lastReviewedBy;
	private String lastReviewedOn;
	private String contactName;
	private String contactEmail;
	private String contactNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTotalReview() {
		return totalReview;
	}

	public void setTotalReview(String totalReview) {
		this.totalReview = totalReview;
	}

	public String getLastReviewed() {
		return lastReviewed;
	}

	public void setLastReviewed(String lastReviewed) {
		this.lastReviewed = lastReviewed;
	}

	public String getLastReviewedBy() {
		return lastReviewedBy;
	}

	public void setLastReviewedBy(String lastReviewedBy) {
		this.lastReviewedBy = lastReviewedBy;
	}

	public String getLastReviewedOn() {
		return lastReviewedOn;
	}

	public void setLastReviewedOn(String lastReviewedOn) {
		this.lastReviewedOn = lastReviewedOn;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
}
