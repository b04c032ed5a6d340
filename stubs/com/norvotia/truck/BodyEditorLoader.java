/*
 * Stand-in, not the original: a small replacement for the Physics Body Editor's loader, which no
 * registry here serves. It reads the editor's JSON project and attaches the polygons of one named
 * body. Polygons only, as the level outlines need.
 */
package com.norvotia.truck;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BodyEditorLoader
{
	private final JsonValue rigidBodies;
	
	public BodyEditorLoader(FileHandle file)
	{
		rigidBodies = new JsonReader().parse(file).get("rigidBodies");
	}
	
	/**
	 * Sets each polygon of the named body, its points in units of the image width times scale, as
	 * the shape of fd and creates a fixture of it on body.
	 */
	public void attachFixture(Body body, String name, FixtureDef fd, float scale)
	{
		for(JsonValue rigidBody = rigidBodies.child(); rigidBody != null; rigidBody = rigidBody.next())
		{
			if(!name.equals(rigidBody.getString("name")))
				continue;
			
			PolygonShape shape = new PolygonShape();
			for(JsonValue polygon = rigidBody.get("polygons").child(); polygon != null; polygon = polygon.next())
			{
				float[] vertices = new float[polygon.size * 2];
				int i = 0;
				for(JsonValue point = polygon.child(); point != null; point = point.next())
				{
					// Each point is only scaled here; the Physics Body Editor's own loader also
					// subtracts the body's scaled origin from every vertex, which this stub never
					// reads.
					vertices[i++] = point.getFloat("x") * scale;
					vertices[i++] = point.getFloat("y") * scale;
				}
				shape.set(vertices);
				fd.shape = shape;
				body.createFixture(fd);
			}
			shape.dispose();
			return;
		}
		throw new GdxRuntimeException("No body named " + name);
	}
}
