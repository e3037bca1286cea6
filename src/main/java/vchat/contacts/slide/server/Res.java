package vchat.contacts.slide.server;

import java.util.List;

import vchat.contacts.slide.Slide;

/**
 * A page of slideshow templates; nextPage is the page to ask for next, 0 after the last.
 */
public class Res {

    private List<Slide> list;

    private int nextPage;

    public List<Slide> getList() {
        return list;
    }

    public int getNextPage() {
        return nextPage;
    }
}
