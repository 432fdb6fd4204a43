/*
 * Scans a directory tree of Java test sources as plain text and records, for each method carrying
 * a @Test annotation, whether its body contains an assertion. getTestAssertionInfoMap walks the
 * files and hands each file's text to collectTestMethods. That method finds each annotation with a
 * regex, steps over it and any annotations that follow, reads the method name before the parameter
 * list, and cuts out the body with skipBlock. Results from all files go into one map keyed by bare
 * method name, so a later method with the same name overwrites an earlier entry.
 */
package tools.assertion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从测试源码中提取@Test方法是否执行了断言
 */
public class AssertAssertion {
    private static final Logger LOGGER = LoggerFactory.getLogger(AssertAssertion.class);

    private static final Pattern TEST_ANNOTATION = Pattern.compile("@Test\\b");
    // Assert.xxx(...)、assertXxx(...)（含软断言的assertAll）、assert语句
    private static final Pattern ASSERTION = Pattern.compile("\\bAssert\\.\\w+\\s*\\(|\\bassert[A-Z]\\w*\\s*\\(|\\bassert\\b");

    /**
     * @param dir 测试源码目录
     * @return key为@Test方法名，value为方法体中是否有断言；目录不存在时为空
     */
    public static Map<String, Boolean> getTestAssertionInfoMap(String dir) {
        Map<String, Boolean> assertionMap = new HashMap<>();
        Path rootPath = Paths.get(dir);
        if (!Files.isDirectory(rootPath)) {
            LOGGER.warn("[警告]：目录 {} 不存在。", dir);
            return assertionMap;
        }
        // Any IOException, whether from the walk or from reading one file, ends the whole scan,
        // but the entries collected up to that point are still returned.
        try (Stream<Path> pathStream = Files.walk(rootPath)) {
            List<Path> javaFileList = pathStream.filter(path -> path.toString().endsWith(".java")).collect(Collectors.toList());
            for (Path javaFile : javaFileList) {
                // Files are read as UTF-8, and all of them feed the same map.
                collectTestMethods(new String(Files.readAllBytes(javaFile), StandardCharsets.UTF_8), assertionMap);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return assertionMap;
    }

    private static void collectTestMethods(String source, Map<String, Boolean> assertionMap) {
        Matcher matcher = TEST_ANNOTATION.matcher(source);
        int from = 0;
        // find(from) resets the matcher and searches from that index onward, so once from moves
        // past a method body, any @Test text inside that body is never examined.
        while (from < source.length() && matcher.find(from)) {
            // 跳过@Test（含属性）以及其后的其他注解
            int pos = matcher.start();
            // Each pass consumes one annotation: the @, a possibly dotted name, and a balanced
            // attribute list. For ListenerSample.sampleSignatureLength this steps over
            // @Test(dataProvider = "signData") and then @ByteApiInfo(...), leaving pos on public.
            while (pos < source.length() && source.charAt(pos) == '@') {
                pos++;
                while (pos < source.length() && (Character.isJavaIdentifierPart(source.charAt(pos)) || source.charAt(pos) == '.')) {
                    pos++;
                }
                pos = skipWhitespace(source, pos);
                if (pos < source.length() && source.charAt(pos) == '(') {
                    pos = skipWhitespace(source, skipBlock(source, pos, '(', ')'));
                }
            }
            // The first of ( { ; decides the case: a parenthesis starts a parameter list, while a
            // brace or semicolon means the annotation sat on a class or field.
            int paramStart = indexOfFirst(source, pos, "({;");
            // 类级别的@Test：继续在类体内查找
            if (paramStart < 0 || source.charAt(paramStart) != '(') {
                // Scanning resumes just past the brace, so @Test methods inside an annotated class
                // are still found; with none of the three characters left, the loop ends.
                from = paramStart < 0 ? source.length() : paramStart + 1;
                continue;
            }
            int nameEnd = paramStart;
            // The name is found by walking back from the parenthesis over whitespace and then over
            // identifier characters, never past pos; for "void run (" this yields run.
            while (nameEnd > pos && Character.isWhitespace(source.charAt(nameEnd - 1))) {
                nameEnd--;
            }
            int nameStart = nameEnd;
            while (nameStart > pos && Character.isJavaIdentifierPart(source.charAt(nameStart - 1))) {
                nameStart--;
            }
            // After the closing parenthesis only a brace or a semicolon is searched for, so a
            // throws clause is passed over; a semicolon means a bodiless method, and no entry is
            // made.
            int bodyStart = indexOfFirst(source, skipBlock(source, paramStart, '(', ')'), "{;");
            if (bodyStart < 0 || source.charAt(bodyStart) != '{') {
                from = bodyStart < 0 ? source.length() : bodyStart + 1;
                continue;
            }
            from = skipBlock(source, bodyStart, '{', '}');
            // The body text, braces included, is tested against ASSERTION, which accepts
            // Assert.name(, a camel-case assertXxx( call, or the bare word assert; so
            // sampleSignatureLength maps to true and sampleFailureWithoutAssertion to false.
            assertionMap.put(source.substring(nameStart, nameEnd), ASSERTION.matcher(source.substring(bodyStart, from)).find());
        }
    }

    private static int skipWhitespace(String source, int pos) {
        while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private static int indexOfFirst(String source, int pos, String chars) {
        for (int i = pos; i < source.length(); i++) {
            if (chars.indexOf(source.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return 与pos处的open配对的close之后的位置，跳过字符串与字符字面量
     */
    private static int skipBlock(String source, int pos, char open, char close) {
        // depth counts only the open/close pair passed in, and pos must point at an open
        // character; an unbalanced block runs to the end of the source.
        int depth = 0;
        for (int i = pos; i < source.length(); i++) {
            char c = source.charAt(i);
            // A quoted literal is skipped up to its matching quote, with a backslash skipping the
            // next character, so @Test(description = ")") does not close the list early.
            if (c == '"' || c == '\'') {
                for (i++; i < source.length() && source.charAt(i) != c; i++) {
                    if (source.charAt(i) == '\\') {
                        i++;
                    }
                }
            } else if (c == open) {
                depth++;
            } else if (c == close && --depth == 0) {
                return i + 1;
            }
        }
        return source.length();
    }
}
