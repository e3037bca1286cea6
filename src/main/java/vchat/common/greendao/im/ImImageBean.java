/*
 * An image message content that adds the file's size to the shared media fields.
 */
package vchat.common.greendao.im;

import vchat.common.greendao.im.base.BaseMediaMessageBean;

/**
 * An image message.
 */
public class ImImageBean extends BaseMediaMessageBean {

    public long size;
}
