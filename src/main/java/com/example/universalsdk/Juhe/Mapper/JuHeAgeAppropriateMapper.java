/*
 * Gson target for the age-tip reply: an icon, a detail page URL and a pixel position.
 */
package com.example.universalsdk.Juhe.Mapper;

public class JuHeAgeAppropriateMapper {
    public boolean success;
    public String icon;
    public String content_url;
    public int pos_x;
    public int pos_y;
}
