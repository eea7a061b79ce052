/*
 * Getter-only container. Any part that was never set stays null, so a caller reading
 * getCommentList().getData1() must check both levels.
 */
package com.torletor.readdog.entity;

import java.util.List;

/**
 * BookDetail's answer: the book, its first chapters, suggestions, comments and latest chapter.
 */
public class BookDetails {
    private Book novel;
    private List<NovelEntity> novelList;
    private List<GuessYouLike> likeList;
    private CommentList commentList;
    private NovelEntity maxEntity;

    public Book getNovel() {
        return novel;
    }

    public List<NovelEntity> getNovelList() {
        return novelList;
    }

    public List<GuessYouLike> getLikeList() {
        return likeList;
    }

    public CommentList getCommentList() {
        return commentList;
    }

    public NovelEntity getMaxEntity() {
        return maxEntity;
    }

    /**
     * Holds the comments under data1.
     */
    public static class CommentList {
        /**
         * data1 is null when no comments were set, so callers need a null check before iterating.
         */
        private List<CommentEntity> data1;

        public List<CommentEntity> getData1() {
            return data1;
        }

    }
}
