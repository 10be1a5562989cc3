/*
 * Checks that User equality leaves out the password, so two users that differ only in pwd count as
 * one in a HashSet.
 */
package com.tormero.anlvassistant.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class UserTest {

    /**
     * Fixes the id, name and phone so that only the password varies between calls.
     */
    private static User user(String pwd) {
        User user = new User();
        user.setId("U1");
        user.setName("张三");
        user.setPhone("13800000001");
        user.setPwd(pwd);
        return user;
    }

    @Test
    public void equalUsersHashAlike() {
        // the password is not compared, so these two are the same user
        Set<User> users = new HashSet<>();
        users.add(user("a"));
        users.add(user("b"));
        // One element shows that equals and hashCode both ignore pwd.
        assertEquals(1, users.size());
    }
}
