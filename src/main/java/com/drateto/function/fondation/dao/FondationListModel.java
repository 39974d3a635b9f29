package com.drateto.function.fondation.dao;

import java.util.List;

/**
 * Reply of the fund list query, as Gson reads it: root with the count (tcnts) and the funds, each
 * with its code (stk), name (n) and the values c1, c2 and c3 (the last one a date).
 */
public class FondationListModel {
    private RootDTO root;

    public RootDTO getRoot() {
        return root;
    }

    public static class RootDTO {
        private String tcnts;
        private List<ItemDTO> item;

        public String getTcnts() {
            return tcnts;
        }

        public List<ItemDTO> getItem() {
            return item;
        }

        public static class ItemDTO {
            private String stk;
            private String n;
            private String c1;
            private String c2;
            private String c3;

            public String getStk() {
                return stk;
            }

            public String getN() {
                return n;
            }

            public String getC1() {
                return c1;
            }

            public String getC2() {
                return c2;
            }

            public String getC3() {
                return c3;
            }
        }
    }
}
