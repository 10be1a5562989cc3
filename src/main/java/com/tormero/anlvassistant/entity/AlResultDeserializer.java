/*
 * Gson deserializer that builds an ALResult by hand rather than by reflection. It copies succ and
 * message, and when succ is true it also copies token. It then works out the result's concrete
 * type from the keys found in the JSON, because the generic parameter T is erased and typeOfT is
 * not consulted.
 */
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
    /**
     * Result kinds returned by getResultKind; -1 matches none of them and leaves the result null.
     */
    final int USER = 1;
    final int HOTEL = 2;
    final int HOTEL_STATISTICS = 3;
    final int HOTEL_LIST = 4;

    /**
     * The kind is judged by key presence alone. An object with "id" counts as a user even if it
     * also has "hotelCode". A non-empty array is judged by its first element only: "checkinRoom"
     * there means statistics, otherwise "hotelCode" means a hotel list. A null element, a
     * primitive such as a string, an empty array or an unmatched object all give -1. For example,
     * [{"hotelCode":"A"}] gives HOTEL_LIST.
     */
    private int getResultKind(JsonElement element) {
        if (element != null) {
            if (element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                if (jsonObject.get("id") != null) {
                    return USER;
                } else if (jsonObject.get("hotelCode") != null) {
                    return HOTEL;
                }
            } else if (element.isJsonArray() && element.getAsJsonArray().size() > 0) {
                // This throws if the first array element is not a JSON object; the call sits
                // inside the try in deserialize, so that case ends with a null result.
                JsonObject jsonObject = element.getAsJsonArray().get(0).getAsJsonObject();
                if (jsonObject.get("checkinRoom") != null) {
                    return HOTEL_STATISTICS;
                } else if (jsonObject.get("hotelCode") != null) {
                    return HOTEL_LIST;
                }
            }
        }
        return -1;
    }

    @Override
    public ALResult<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ALResult<T> result = new ALResult<T>();
        // Anything other than a JSON object, such as an array or a primitive, produces a null
        // ALResult rather than an exception.
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement object = jsonObject.get("succ");
            // succ must be present: if the key is missing, object is null here and the call
            // throws.
            result.setSucc(object.getAsBoolean());
            object = jsonObject.get("message");
            if (object != null && !object.isJsonNull()) {
                result.setMessage(object.getAsString());
            }

            // On a failed reply, only succ and message are filled in.
            if (result.isSucc()) {
                JsonElement tokenObject = jsonObject.get("token");
                if (tokenObject != null && !tokenObject.isJsonNull()) {
                    result.setToken(tokenObject.getAsString());
                }

                try {
                    // A fresh default Gson is used instead of context, so adapters registered on
                    // the outer Gson do not apply to the nested result.
                    Gson gson = new Gson();
                    JsonElement element = jsonObject.get("result");
                    // The casts to T are unchecked, so a kind that does not match the declared
                    // ALResult type only fails later, where the caller reads the result.
                    switch (getResultKind(element)) {
                        case USER:
                            User user = gson.fromJson(element, User.class);
                            result.setResult((T) user);
                            break;
                        case HOTEL:
                            Hotel hotel = gson.fromJson(element, Hotel.class);
                            result.setResult((T) hotel);
                            break;
                        case HOTEL_STATISTICS:
                            Type type = new TypeToken<ArrayList<HotelStatistic>>() {
                            }.getType();
                            List<HotelStatistic> hotelStatistics = gson.fromJson(element, type);
                            result.setResult((T) hotelStatistics);
                            break;
                        case HOTEL_LIST:
                            type = new TypeToken<ArrayList<Hotel>>() {
                            }.getType();
                            List<Hotel> hotels = gson.fromJson(element, type);
                            result.setResult((T) hotels);
                            break;
                    }
                } catch (Exception e) {
                    // Any parsing failure of the nested result is swallowed, and the reply stays
                    // successful with a null result.
                    result.setResult(null);
                }
            }
            return result;
        }
        return null;
    }
}
