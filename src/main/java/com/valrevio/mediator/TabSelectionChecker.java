package com.valrevio.mediator;

/**
 * Answers a pager's page whether it is the one shown.
 */
public interface TabSelectionChecker {

    /**
     * checkTag: the page's index in the pager.
     */
    boolean isCurrentPage(int checkTag);
}
