/*
 * Lists social services as lowercase enum constants, so valueOf and name work with lowercase
 * strings; no constant carries extra data.
 */
package app.feed.items

/**
 * A social service.
 */
enum class SocialService {
    facebook,
    factiva,
    fivehundredpx,
    flickr,
    flipboard,
    ft,
    googleplus,
    googlereader,
    instagram,
    instapaper,
    linkedin,
    nytimes,
    readitlater,
    readability,
    renren,
    soundcloud,
    tumblr,
    twitter,
    weibo,
    wsj,
    youtube,
    samsung,
    wechat,
    thanks
}
