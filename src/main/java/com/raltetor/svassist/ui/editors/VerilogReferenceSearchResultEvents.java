/*
 * Groups the events a Verilog reference search raises on its result: Added, Reset and Finish. Each
 * event keeps the result as its source. Added and Finish can return the matching references when
 * that source is a VerilogSearchResult, and Reset carries only the result.
 */
package com.raltetor.svassist.ui.editors;

import java.util.ArrayList;

import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.SearchResultEvent;

public class VerilogReferenceSearchResultEvents {
    public static class Added extends SearchResultEvent {
        private static final long serialVersionUID = 591474718721135067L;

        public Added(ISearchResult searchResult) {
            super(searchResult);
        }

        /**
         * Returns null when the event source is any other ISearchResult.
         */
        public ArrayList<VerilogSearchNode> getReferenceDescription() {
            Object obj = getSource();
            if (obj instanceof VerilogSearchResult) {
                return ((VerilogSearchResult) obj).getMatchingReferences();
            }
            return null;
        }
    }

    public static class Reset extends SearchResultEvent {
        private static final long serialVersionUID = 1244392086001617021L;
        /**
         * Unlike Added and Finish, this constructor accepts only a VerilogSearchResult.
         */
        public Reset(VerilogSearchResult searchResult) {
            super(searchResult);
        }
    }
    public static class Finish extends SearchResultEvent {
        private static final long serialVersionUID = 114654633086769996L;

        public Finish(ISearchResult searchResult) {
            super(searchResult);
        }

        /**
         * Returns null when the event source is any other ISearchResult.
         */
        public ArrayList<VerilogSearchNode> getReferenceDescription() {
            Object obj = getSource();
            if (obj instanceof VerilogSearchResult) {
                return ((VerilogSearchResult) obj).getMatchingReferences();
            }
            return null;
        }
    }
}
