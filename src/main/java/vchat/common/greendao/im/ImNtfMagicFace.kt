package vchat.common.greendao.im

/**
 * The server's notice with a magic-face result: code 0 and the made face's url, or an error.
 */
class ImNtfMagicFace(val code: Int, val message: String?, val url: String)
