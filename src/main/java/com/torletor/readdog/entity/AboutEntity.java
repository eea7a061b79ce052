/*
 * Plain data holder for the About screen that carries three texts: the main content, a submission
 * text and a contact text. Each field has a getter and a setter, and none are checked.
 */
package com.torletor.readdog.entity;

/**
 * The About screen's texts.
 */
public class AboutEntity {
    private String content;
    private String submission;
    private String contactus;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubmission() {
        return submission;
    }

    public void setSubmission(String submission) {
        this.submission = submission;
    }

    public String getContactus() {
        return contactus;
    }

    public void setContactus(String contactus) {
        this.contactus = contactus;
    }
}
