package com.tormero.anlvassistant.entity;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义解析器
 */
public class AlResultDeserializer<T> implements JsonDeserializer<ALResult<T>> {
    final int USER = 1;
    final int HOTEL = 2;
    final int HOTELSTASTICS = 3;
    final int HOTELLIST = 4;

    private int getMyClass(JsonElement element) {
        if (element != null) {
            if (element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                if (jsonObject.get("id") != null) {
                    return USER;
                } else if (jsonObject.get("hotelCode") != null) {
                    return HOTEL;
                }
            } else if (element.isJsonArray() && element.getAsJsonArray().size() > 0) {
                JsonObject jsonObject = element.getAsJsonArray().get(0).getAsJsonObject();
                if (jsonObject.get("checkinRoom") != null) {
                    return HOTELSTASTICS;
                } else if (jsonObject.get("hotelCode") != null) {
                    return HOTELLIST;
                }
            }
        }
        return -1;
    }

    @Override
    public ALResult<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ALResult<T> ALResult = new ALResult<T>();
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement object = jsonObject.get("succ");
            ALResult.setSucc(object.getAsBoolean());
            object = jsonObject.get("message");
            if (object != null && !object.isJsonNull()) {
                ALResult.setMessage(object.getAsString());
            }

            if (ALResult.isSucc()) {
                JsonElement tokenObject = jsonObject.get("token");
                if (tokenObject != null && !tokenObject.isJsonNull()) {
                    ALResult.setToken(tokenObject.getAsString());
                }

                try {
                    Gson gson = new Gson();
                    JsonElement element = jsonObject.get("result");
                    switch (getMyClass(element)) {
                        case USER:
                            User user = gson.fromJson(element, User.class);
                            ALResult.setResult((T) user);
                            break;
                        case HOTEL:
                            Hotel hotel = gson.fromJson(element, Hotel.class);
                            ALResult.setResult((T) hotel);
                            break;
                        case HOTELSTASTICS:
                            Type type = new TypeToken<ArrayList<HotelStatistic>>() {
                            }.getType();
                            List<HotelStatistic> hotelStatistics = gson.fromJson(element, type);
                            ALResult.setResult((T) hotelStatistics);
                            break;
                        case HOTELLIST:
                            type = new TypeToken<ArrayList<Hotel>>() {
                            }.getType();
                            List<Hotel> hotels = gson.fromJson(element, type);
                            ALResult.setResult((T) hotels);
                            break;
                    }
                } catch (Exception e) {
                    ALResult.setResult(null);
                }
            }
            return ALResult;
        }
        return null;
    }
}
