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

    public void setNovel(Book novel) {
        this.novel = novel;
    }

    public List<NovelEntity> getNovelList() {
        return novelList;
    }

    public void setNovelList(List<NovelEntity> novelList) {
        this.novelList = novelList;
    }

    public List<GuessYouLike> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<GuessYouLike> likeList) {
        this.likeList = likeList;
    }

    public CommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(CommentList commentList) {
        this.commentList = commentList;
    }

    public NovelEntity getMaxEntity() {
        return maxEntity;
    }

    public void setMaxEntity(NovelEntity maxEntity) {
        this.maxEntity = maxEntity;
    }

    /**
     * Holds the comments under data1.
     */
    public static class CommentList {
        private List<CommentEntity> data1;

        public List<CommentEntity> getData1() {
            return data1;
        }

        public void setData1(List<CommentEntity> data1) {
            this.data1 = data1;
        }
    }
}
