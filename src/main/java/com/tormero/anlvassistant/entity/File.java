package com.tormero.anlvassistant.entity;

/**
 * The server's record of a file sent to file/add: the stored file's name and the two form fields
 * the upload carried (fileType, infoSource), as Gson reads them from the answer.
 */
public class File {
    private String fileName;
    private String fileType;
    private String infoSource;
}
