package com.tormero.anlvassistant.entity;

/**
 * The network OCR service's answer for a second-generation ID card. Field names keep the service's
 * snake_case keys, so JSON maps onto them by name (as in Passport). The two images arrive as
 * Base64 text: the card cut from the photo and the portrait cut from the card.
 */
public class Idcard {
    private int error_code;
    private String error_msg;
    private String name;
    private String sex;
    private String people;
    private String birthday;
    private String address;
    private String id_number;
    private String issue_authority;
    private String validity;
    private String type;
    private String cropped_image;
    private HeadPortrait head_portrait;

    public String getCropped_image() {
        return cropped_image;
    }

    public void setCropped_image(String cropped_image) {
        this.cropped_image = cropped_image;
    }

    public HeadPortrait getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(HeadPortrait head_portrait) {
        this.head_portrait = head_portrait;
    }

    /**
     * The portrait: Base64 image text.
     */
    public static class HeadPortrait {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
