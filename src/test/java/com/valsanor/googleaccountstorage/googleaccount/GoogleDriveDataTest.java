/*
 * Checks GoogleDriveData without Android: byte counts use the largest unit that fits, with two
 * decimals, and the usage percentage is truncated to a whole number.
 */
package com.valsanor.googleaccountstorage.googleaccount;

import static org.junit.Assert.assertEquals;

import com.google.api.services.drive.model.About;

import org.junit.Test;

public class GoogleDriveDataTest {

	@Test
	public void sizesTakeTheLargestUnitThatFits() {
		assertEquals("1023 B", GoogleDriveData.convertFromByte(1023));
		assertEquals("1.50 KB", GoogleDriveData.convertFromByte(1536));
		// 16106127360 is 15 × 1024³.
		assertEquals("15.00 GB", GoogleDriveData.convertFromByte(16106127360L));
	}

	@Test
	public void percentageIsTruncatedToAWholeNumber() {
		GoogleDriveData data = new GoogleDriveData(
				new About().setQuotaBytesTotal(10000L).setQuotaBytesUsedAggregate(8999L));
		assertEquals(89.0, data.getPercentageOfStorageUsageValue(), 0);
		assertEquals("89", data.getPercentageOfStorageUsageString());
	}
}
