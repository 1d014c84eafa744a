-- Test schema: the item table is the initializer's check table.
CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(50));
INSERT INTO item (id, name) VALUES (1, 'one');
