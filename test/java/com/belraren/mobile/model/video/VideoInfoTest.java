/*
 * Parses a feed-style video with fastjson, with every nested object and list field filled. It then
 * writes the object through ObjectOutputStream and reads it back. If any nested type reachable
 * from the video were not Serializable, writeObject would throw NotSerializableException, so the
 * round trip checks the whole object graph. A few nested values are then compared after reading.
 */
package com.belraren.mobile.model.video;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A video as the feed sends it is Serializable with all it holds.
 */
public class VideoInfoTest {

    @Test
    public void aFeedVideoWithAllItHoldsSurvivesJavaSerialization() throws Exception {
        // Each key fills a different nested type, so each one's class is on the serialized graph.
        // push_protocol holds a JSON string, not an object.
        VideoInfo video = JSON.parseObject("{\"recording_id\":\"r1\",\"template_info\":{\"id\":\"t1\"},"
                + "\"topic_info\":{\"id\":7},\"topics\":[{\"id\":8}],\"tags\":[{\"id\":3,\"tag_name\":\"hot\"}],"
                + "\"followee_tag\":{\"type\":\"like\",\"user_id\":\"u2\"},\"comments\":[{\"id\":\"c1\"}],"
                + "\"advertising\":[{\"id\":4}],\"faceus\":[{\"id\":5}],\"faceu_info\":[{\"id\":6}],"
                + "\"geo_location\":[{\"place_id\":\"p1\",\"pivot\":{\"place_id\":\"p1\"}}],"
                + "\"jalmeVia\":{\"push_protocol\":\"{}\"}}", VideoInfo.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(video);
        }
        // The object read back is built from the byte stream, so the asserts check values that
        // went through serialization, not the parsed instance.
        VideoInfo read = (VideoInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("hot", read.tags.get(0).tag_name);
        assertEquals("u2", read.followee_tag.user_id);
        assertEquals(5, read.faceus.get(0).id);
        assertEquals("c1", read.comments.get(0).id);
        // Two levels deep: a list element's own nested object must survive too.
        assertEquals("p1", read.geo_location.get(0).pivot.place_id);
    }
}
