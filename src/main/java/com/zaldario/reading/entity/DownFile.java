package com.zaldario.reading.entity;

import java.io.File;

/**
 * Plain holder with public fields; nothing here checks or fills them.
 */
public class DownFile {

	/** Download file size */
	public int fileSize;
	/** After finishing download file size */
	public int startPos;
	/** Save a download file */
	public File saveFile;

}
