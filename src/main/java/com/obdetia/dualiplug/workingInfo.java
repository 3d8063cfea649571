/*
 * Data record for one workingAdapter row: drawable ids, texts, index and playing flag, all public
 * and mutable; the package-private constructor takes the icon id as image.
 */
package com.obdetia.dualiplug;

public class workingInfo {
	 public int imageResId; 
	 public String musicTitle;
	 public String fileType; 
	 public int fileIndex;
	 public int backImageResId;
	 public boolean isPlaying;
	 
	 workingInfo(String musicTitle, String fileType, int fileIndex, int image, int backImage,boolean isPlaying) 
	 {
		imageResId = image;
	 	this.musicTitle = musicTitle;
		this.fileType = fileType;
		this.fileIndex = fileIndex;
		this.backImageResId = backImage;
		this.isPlaying = isPlaying;
	 }
	 
}
