/*
 * Holds one SIM card's IMSI and phone number, both fixed at construction, plus a phone ticket that
 * starts empty and can be set later. Equality and hashing cover all three fields and handle nulls,
 * and a static helper compares two sets of these records.
 */
package com.xiaomi.shop.xmsf.account.data;

import java.util.Set;

public final class SimCardInfo {
	private final String imsi;
	private final String phoneNumber;
	/**
	 * Defaults to an empty string until setPhoneTicket is called; it is the only field that can
	 * change after construction.
	 */
	private String phoneTicket = "";

	public SimCardInfo(String imsi, String phoneNumber) {
		this.imsi = imsi;
		this.phoneNumber = phoneNumber;
	}

	public String getImsi() {
		return imsi;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPhoneTicket() {
		return phoneTicket;
	}

	/**
	 * Changing the ticket changes equals and hashCode, so set it before putting the record into a
	 * hashed set or map.
	 */
	public void setPhoneTicket(String phoneTicket) {
		this.phoneTicket = phoneTicket;
	}

	@Override
	public String toString() {
		return "SimCardInfo{" +
				"imsi='" + imsi + '\'' +
				", phoneNumber='" + phoneNumber + '\'' +
				", phoneTicket=" + phoneTicket +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SimCardInfo that = (SimCardInfo) o;

		if (phoneTicket != null ? !phoneTicket.equals(that.phoneTicket) : that.phoneTicket != null) return false;
		if (imsi != null ? !imsi.equals(that.imsi) : that.imsi != null) return false;
		if (phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier combination; a null field adds 0, matching the null
		// handling in equals.
		int result = imsi != null ? imsi.hashCode() : 0;
		result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
		result = 31 * result + (phoneTicket != null ? phoneTicket.hashCode() : 0);
		return result;
	}

	public static boolean equal(Set<SimCardInfo> one, Set<SimCardInfo> two) {
		// Returns false when either set is null, including when both are; otherwise defers to
		// Set.equals, which compares elements with the equals above.
		return one != null && two != null && one.equals(two);
	}
}
