/*
 * Wraps a Drive About response and derives display values from its quota fields: raw byte counts,
 * readable sizes through convertFromByte, and a whole-number usage percentage. Every getter reads
 * the wrapped About again on each call, so nothing is cached here.
 */
package com.valsanor.googleaccountstorage.googleaccount;

import com.google.api.services.drive.model.About;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class GoogleDriveData {
	
	About about;
	
	public GoogleDriveData(About about) {
		this.about = about;
	}

	public String getName() {
		return about.getName();
	}

	public String getRootFolderId() {
		return about.getRootFolderId();
	}
	
	public String getQuotaBytesTotalString() {
		 return convertFromByte(about.getQuotaBytesTotal());
		
	}
	public String getQuotaBytesUsedString() {
		// Used bytes come from the aggregate quota figure, the same value getQuotaBytesUsed
		// returns.
		return convertFromByte(about.getQuotaBytesUsedAggregate());
	}
	
	public Long getQuotaBytesTotal() {
		return about.getQuotaBytesTotal();
	}

	public Long getQuotaBytesUsed() {
		return about.getQuotaBytesUsedAggregate();
	}


	
	public String getPercentageOfStorageUsageString() {
		// Example: 3,500,000,000 used of 15,000,000,000 gives 23.33, which the "##" pattern with
		// DOWN rounding turns into "23".
		double percentage = ((getQuotaBytesUsed() * 100.0 )/getQuotaBytesTotal());
		DecimalFormat df = new DecimalFormat("##");
	    df.setRoundingMode(RoundingMode.DOWN);
		return df.format(percentage);
	}
	
	public double getPercentageOfStorageUsageValue() {
		double percentage = ((getQuotaBytesUsed() * 100.0 )/getQuotaBytesTotal());
		DecimalFormat df = new DecimalFormat("##");
	    df.setRoundingMode(RoundingMode.DOWN);
		// Gives the same truncated figure as the string form, parsed back, so 23.33 becomes 23.0.
		return  Double.parseDouble( df.format(percentage));
	}
	
	@Override
	public String toString() {
		return "GoogleDriveData [getName()=" + getName()
				+ ", getRootFolderId()=" + getRootFolderId()
				+ ", getQuotaBytesTotalString()=" + getQuotaBytesTotalString()
				+ ", getQuotaBytesUsedString()=" + getQuotaBytesUsedString()
				+ ", getQuotaBytesTotal()=" + getQuotaBytesTotal()
				+ ", getQuotaBytesUsed()=" + getQuotaBytesUsed()
				+ ", getPercentageOfStorageUsage()="
				+ getPercentageOfStorageUsageString() + "]";
	}
	
	
	
	

	public static String convertFromByte(long size) {
	    int d = 1024;
	    if (size < d) return size + " B";
	    // exp is the integer part of the base-1024 logarithm, so 1536 gives 1 and 5,368,709,120
	    // gives 3.
	    int exp = (int) (Math.log(size) / Math.log(d));
	    // exp-1 indexes "KMGTPE", so exp 1 picks K and exp 3 picks G.
	    String prefix = "KMGTPE".charAt(exp-1) + "";
	    // Divides by 1024 to the power exp and keeps two decimals, so 1536 becomes "1.50 KB" where
	    // the locale uses a point separator.
	    return String.format("%.2f %sB", size / Math.pow(d, exp), prefix);
	    }
}
