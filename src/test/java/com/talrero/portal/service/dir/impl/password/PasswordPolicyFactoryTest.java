/*
 * Checks the complexity rules that PasswordPolicyFactory builds. Each rule is created from its
 * name plus the suffix Policy, given a numeric threshold as text, and then asked whether a
 * password passes. An unknown name makes createPolicy throw ClassNotFoundException.
 */
package com.talrero.portal.service.dir.impl.password;

import static org.junit.Assert.*;

import com.talrero.portal.service.dir.IPasswordPolicyType;

import org.junit.Test;

/** The password complexity rules of the system directory, built by name as password.properties names them. */
public class PasswordPolicyFactoryTest
{
    private static IPasswordPolicyType rule(String key, String threshold) throws Exception
    {
        // The rule name is the key with Policy appended; for example, MinimumPasswordLength
        // becomes MinimumPasswordLengthPolicy.
        IPasswordPolicyType policy = new PasswordPolicyFactory().createPolicy(key + "Policy");
        policy.setThreshold(threshold);
        return policy;
    }

    @Test
    public void lengthLimits() throws Exception
    {
        IPasswordPolicyType min = rule("MinimumPasswordLength", "8");
        // Seven characters fail a minimum of 8 and eight pass, and eight also passes a maximum of
        // 8, so both limits are inclusive.
        assertFalse(min.isValid("Abc1234"));
        assertTrue(min.isValid("Abc12345"));
        IPasswordPolicyType max = rule("MaximumPasswordLength", "8");
        assertTrue(max.isValid("Abc12345"));
        assertFalse(max.isValid("Abc123456"));
    }

    @Test
    public void characterClassCounts() throws Exception
    {
        // abc1 has one digit, short of two; a1b2 has two.
        assertFalse(rule("MinimumNumberDigits", "2").isValid("abc1"));
        assertTrue(rule("MinimumNumberDigits", "2").isValid("a1b2"));
        assertFalse(rule("MinimumNumberUppercaseCharacters", "1").isValid("abc1"));
        assertTrue(rule("MinimumNumberUppercaseCharacters", "1").isValid("aBc1"));
        assertFalse(rule("MinimumNumberLowercaseCharacters", "1").isValid("ABC1"));
        // the underscore is a word character, so it is not special
        assertFalse(rule("MinimumNumberSpecialCharacters", "1").isValid("abc_1"));
        assertTrue(rule("MinimumNumberSpecialCharacters", "1").isValid("abc!1"));
        // A threshold of 0 lets even the empty password pass.
        assertTrue(rule("MinimumNumberDigits", "0").isValid(""));
    }

    @Test
    public void runsOfIdenticalCharacters() throws Exception
    {
        IPasswordPolicyType rule = rule("MaximumNumberIdenticalCharacters", "2");
        // The longest run in aabaab is two, within the limit; abaaab has a run of three.
        assertTrue(rule.isValid("aabaab"));
        assertFalse(rule.isValid("abaaab"));
        // a threshold of 1 switches the rule off
        assertTrue(rule("MaximumNumberIdenticalCharacters", "1").isValid("aaaa"));
    }

    @Test(expected = ClassNotFoundException.class)
    public void unknownRuleIsRejected() throws Exception
    {
        // No rule exists for this name, so the factory throws.
        rule("MinimumNumberEmojis", "1");
    }
}
