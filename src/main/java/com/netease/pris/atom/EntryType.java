package com.netease.pris.atom;

/**
 * Kinds of feed entry; EntryStatusElement maps them to and from numeric codes and lowercase names.
 */
public enum EntryType {
    EAlbum,
    ENews,
    EPIC_News,
    EVideo,
    EAudio,
    EMBlog,
    ERss,
    EIStyle,
    EForum,
    EEnglish,
    EBook,
    EMagazine,
    ENewsPaper,
    EGuessLike,
    ECollection,
    EHeadline,
    ERankingList,
    EDailBest,
    EOicture;
}
