package com.solvelin.Solvelin.model;

import java.util.Arrays;

/**
 * An internal ad. Its type names the screen it belongs to, e.g. "news", "statistics",
 * "player_stats_goals_scored" or "team_news_x_12_y".
 */
public class Ad {

    private long id;
    private String type;
    private String imgUrl;
    private String redirectUrl;

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public Type getTypeObj() {
        return Type.fromString(type);
    }

    /**
     * The longest known type name that starts the text, and the rest after it split on "_" as its
     * qualifiers: "player_stats_goals_scored" is player_stats with [goals, scored]. Text that starts
     * with no known name has a null type.
     */
    public static class Type {

        public enum Types {
            news,
            statistics,
            player_stats,
            player,
            team_news
        }

        private final Types type;
        private final String[] qualifiers;

        private Type(Types type, String[] qualifiers) {
            this.type = type;
            this.qualifiers = qualifiers;
        }

        public static Type fromString(String value) {
            Types found = null;
            for (Types t : Types.values()) {
                if ((value.equals(t.name()) || value.startsWith(t.name() + "_"))
                        && (found == null || t.name().length() > found.name().length())) {
                    found = t;
                }
            }
            String rest = found == null ? value : value.substring(found.name().length());
            if (rest.startsWith("_")) {
                rest = rest.substring(1);
            }
            return new Type(found, rest.length() == 0 ? new String[0] : rest.split("_"));
        }

        public Types getType() {
            return type;
        }

        public String[] getQualifiers() {
            return qualifiers;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Type && ((Type) o).type == type && Arrays.equals(((Type) o).qualifiers, qualifiers);
        }

        @Override
        public int hashCode() {
            return 31 * (type == null ? 0 : type.hashCode()) + Arrays.hashCode(qualifiers);
        }
    }
}
