/*
 * Groups one SignBookEntity with two lists of GuessYouLike items, using plain getters and setters;
 * each setter stores the reference it is given.
 */
package com.torletor.readdog.entity;

import java.util.List;

public class SignEntity {
    /**
     * Both lists stay null until set, so readers must handle a null list as well as an empty one.
     */
    private List<GuessYouLike> bayList;
    private SignBookEntity signlist;
    //猜你喜欢
    private List<GuessYouLike> recommenlist;

    public List<GuessYouLike> getBayList() {
        return bayList;
    }

    public void setBayList(List<GuessYouLike> bayList) {
        this.bayList = bayList;
    }

    public SignBookEntity getSignlist() {
        return signlist;
    }

    public void setSignlist(SignBookEntity signlist) {
        this.signlist = signlist;
    }

    public List<GuessYouLike> getRecommenlist() {
        return recommenlist;
    }

    public void setRecommenlist(List<GuessYouLike> recommenlist) {
        this.recommenlist = recommenlist;
    }
}
